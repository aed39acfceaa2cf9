// Stand-in for the work item component's workflow manager: whether a project area's workflows are only the platform's own.
package com.ibm.team.workitem.common.internal.workflow;

import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

public final class WorkflowManager {

	private WorkflowManager() {
	}

	/** True when no workflow comes from the process specification (none, or only built-in ones). */
	public static boolean containsOnlyBuiltinWorkflows(ICombinedWorkflowInfos workflows) {
		for (IWorkflowInfo workflow : workflows.getWorkflowInfos()) {
			if (!(workflow instanceof WorkflowInfo) || !((WorkflowInfo) workflow).isBuiltIn()) {
				return false;
			}
		}
		return true;
	}
}
