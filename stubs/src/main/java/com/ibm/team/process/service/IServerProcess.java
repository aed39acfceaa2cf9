// Stand-in for the process component's process of a process area on the server.
package com.ibm.team.process.service;

import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IServerProcess {

	/** Runs the operation's advisors, then the operation unless they found a problem; the report holds the advice. */
	IOperationReport adviseAndExecute(AdvisableOperation operation) throws TeamRepositoryException;
}
