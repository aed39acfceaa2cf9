// Stand-in for the process component's piece of a report that an operation participant writes.
package com.ibm.team.process.common.advice;

public interface IReportInfo {

	/** The severity, as IStatus counts it (1 info, 2 warning, 4 error). */
	void setSeverity(int severity);
}
