// Stand-in for the work item component's view of the process of a process area.
package com.ibm.team.workitem.common;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.IAdvisorDeclaration;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAuditableCommonProcess {

	/** The process area whose process this is. */
	IProcessAreaHandle getProcessArea();

	/** The declarations of the advisor for the operation in the process specification. */
	List<IAdvisorDeclaration> findAdvisorDeclarations(IProcessAreaHandle processArea, String operationId, String advisorId, IProgressMonitor monitor) throws TeamRepositoryException;
}
