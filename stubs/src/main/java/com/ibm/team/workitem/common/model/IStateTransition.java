// Stand-in for the work item component's state change of a work item: from which state to which, and when.
package com.ibm.team.workitem.common.model;

import java.util.Date;

public interface IStateTransition {

	Identifier<IState> getSourceStateId();

	Identifier<IState> getTargetStateId();

	Date getTransitionDate();
}
