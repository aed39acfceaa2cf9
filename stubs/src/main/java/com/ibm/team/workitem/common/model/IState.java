// Stand-in for the work item component's marker of workflow states (the type of state identifiers).
package com.ibm.team.workitem.common.model;

public interface IState {
}
