// Stand-in for the team platform's query argument: a value given when the query runs, in the order the arguments were made.
package com.ibm.team.repository.common.query.ast;

public interface IDateTimeInputArg {
}
