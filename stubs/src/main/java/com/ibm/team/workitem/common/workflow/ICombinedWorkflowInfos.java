// Stand-in for the work item component's workflows of a project area, taken together.
package com.ibm.team.workitem.common.workflow;

import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

public interface ICombinedWorkflowInfos {

	IWorkflowInfo[] getWorkflowInfos();

	/** The states of all workflows whose group is a bit of the mask (1 open, 2 closed, 4 in progress). */
	Identifier<IState>[] getStateIds(int groupMask);
}
