// Stand-in for the work item component's workflows of a project area's process specification, taken together.
package com.ibm.team.workitem.common.internal.workflow;

import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CombinedWorkflowInfos implements ICombinedWorkflowInfos {

	private final IWorkflowInfo[] fWorkflows;

	public CombinedWorkflowInfos(List<IWorkflowInfo> workflows) {
		fWorkflows = workflows.toArray(new IWorkflowInfo[workflows.size()]);
	}

	public IWorkflowInfo[] getWorkflowInfos() {
		return fWorkflows.clone();
	}

	/** The states, each once, of all workflows whose group has a bit of the mask. */
	public Identifier<IState>[] getStateIds(int groupMask) {
		Set<String> states = new LinkedHashSet<String>();
		for (IWorkflowInfo workflow : fWorkflows) {
			for (Identifier<IState> state : workflow.getAllStateIds()) {
				if ((workflow.getStateGroup(state) & groupMask) != 0) {
					states.add(state.getStringIdentifier());
				}
			}
		}
		return WorkflowInfo.identifiers(IState.class, new ArrayList<String>(states));
	}
}
