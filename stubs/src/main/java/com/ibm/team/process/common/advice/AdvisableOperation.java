// Stand-in for the process component's operation that the process's advisors check before it runs.
package com.ibm.team.process.common.advice;

import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Keeps the operation id, data and process area for its getters; the four-argument constructor
 * drops the development line.
 */
public abstract class AdvisableOperation {

	private final String fOperationId;
	private final Object fOperationData;
	private final IProcessArea fProcessArea;

	public AdvisableOperation(String operationId, Object operationData, IProcessArea processArea) {
		this(operationId, operationData, processArea, null);
	}

	public AdvisableOperation(String operationId, Object operationData, IProcessArea processArea, IDevelopmentLine developmentLine) {
		fOperationId = operationId;
		fOperationData = operationData;
		fProcessArea = processArea;
	}

	public String getOperationId() {
		return fOperationId;
	}

	public Object getOperationData() {
		return fOperationData;
	}

	public IProcessArea getProcessArea() {
		return fProcessArea;
	}

	public abstract String[] getActions() throws TeamRepositoryException;

	/** Runs the operation once the advice lets it. */
	public abstract IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException;
}
