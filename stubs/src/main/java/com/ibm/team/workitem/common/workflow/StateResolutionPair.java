// Stand-in for the work item component's state of a workflow, with a resolution or none.
package com.ibm.team.workitem.common.workflow;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

public final class StateResolutionPair {

	private final String fWorkflowId;
	private final Identifier<IState> fStateId;
	private final Identifier<IResolution> fResolutionId;

	public StateResolutionPair(String workflowId, Identifier<IState> stateId, Identifier<IResolution> resolutionId) {
		fWorkflowId = workflowId;
		fStateId = stateId;
		fResolutionId = resolutionId;
	}

	public String getWorkflowId() {
		return fWorkflowId;
	}

	public Identifier<IState> getStateId() {
		return fStateId;
	}

	/** The resolution, or null. */
	public Identifier<IResolution> getResolutionId() {
		return fResolutionId;
	}
}
