// Stand-in for the work item component's workflow of a work item type.
package com.ibm.team.workitem.common.workflow;

import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

public interface IWorkflowInfo {

	/** The group of the state as the specification declares it (1 open, 2 in progress, 3 closed), else 0. */
	int getStateGroup(Identifier<IState> state);
}
