// Stand-in for the process component's operation participant: runs after an operation that its process configures it for.
package com.ibm.team.process.common.advice.runtime;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IOperationParticipant {

	void run(AdvisableOperation operation, IProcessConfigurationElement participantConfiguration, IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException;
}
