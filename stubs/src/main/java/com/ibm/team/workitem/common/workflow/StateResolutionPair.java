// Stand-in for the work item component's state of a workflow, with a resolution or none.
package com.ibm.team.workitem.common.workflow;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

public interface StateResolutionPair {

	String getWorkflowId();

	Identifier<IState> getStateId();

	/** The resolution, or null. */
	Identifier<IResolution> getResolutionId();
}
