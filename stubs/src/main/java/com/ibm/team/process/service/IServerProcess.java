// Stand-in for the process component's process of a process area on the server.
package com.ibm.team.process.service;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IServerProcess {

	/**
	 * Checks that the user may do the operation's actions (PermissionDeniedException if not), runs
	 * its advisors, then the operation unless they found a problem, then its participants; the
	 * report holds the advice and what the participants reported.
	 */
	IOperationReport adviseAndExecute(AdvisableOperation operation) throws TeamRepositoryException;

	/** Checks the permissions and runs the advisors as adviseAndExecute does; the operation does not run. */
	IOperationReport advise(AdvisableOperation operation) throws TeamRepositoryException;

	/** The project area of the process's process area. */
	IProjectArea getProjectArea();

	/** The project configuration data of the id, or null when the process specification has none. */
	IProcessConfigurationData getProjectConfigurationData(String id) throws TeamRepositoryException;

	/** One flag per action: whether the user may do it in the operation within the process area. */
	boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions) throws TeamRepositoryException;
}
