// Stand-in for the team platform's query predicate: a condition on the queried item, combined with and, or, not.
package com.ibm.team.repository.common.query.ast;

public interface IPredicate {

	IPredicate _and(IPredicate predicate);

	IPredicate _or(IPredicate predicate);

	IPredicate _not();
}
