// Stand-in for the team platform's query field: a property of the queried item, or of an item it refers to.
package com.ibm.team.repository.common.query.ast;

public interface IField extends ISelectionElement {
}
