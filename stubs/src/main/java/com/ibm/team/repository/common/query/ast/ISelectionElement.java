// Stand-in for the team platform's query selection element: a value a data query selects.
package com.ibm.team.repository.common.query.ast;

public interface ISelectionElement {
}
