// Stand-in for the team platform's item query model: the items of one type, and the root of their fields.
package com.ibm.team.repository.common.query.ast;

public interface IItemQueryModel {
}
