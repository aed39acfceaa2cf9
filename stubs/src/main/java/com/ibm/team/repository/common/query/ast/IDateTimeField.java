// Stand-in for the team platform's query field of a date and time.
package com.ibm.team.repository.common.query.ast;

public interface IDateTimeField extends IField {

	IPredicate _gtOrEq(Object value);
}
