// Stand-in for the work item component's marker of workflow actions (the type of action identifiers).
package com.ibm.team.workitem.common.workflow;

public interface IWorkflowAction {
}
