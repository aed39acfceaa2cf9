// Stand-in for the process component's report of an advised operation.
package com.ibm.team.process.common.advice;

public interface IOperationReport {
}
