// Stand-in for the work item component's workflow of a work item type: states and their groups, actions, resolutions.
package com.ibm.team.workitem.common.workflow;

import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;

import java.net.URL;

public interface IWorkflowInfo {

	String getIdentifier();

	String getName();

	/** The group of the state, a bit: 1 open, 2 closed, 4 in progress; 0 for an unknown state. */
	int getStateGroup(Identifier<IState> state);

	Identifier<IState>[] getAllStateIds();

	String getStateName(Identifier<IState> state);

	URL getStateIconName(Identifier<IState> state);

	Identifier<IWorkflowAction>[] getAllActionIds();

	/** The action that creates a work item. */
	Identifier<IWorkflowAction> getStartActionId();

	/** The actions that lead from the state. */
	Identifier<IWorkflowAction>[] getActionIds(Identifier<IState> state);

	/** The state the action leads to, or null. */
	Identifier<IState> getActionResultState(Identifier<IWorkflowAction> action);

	String getActionName(Identifier<IWorkflowAction> action);

	URL getActionIconName(Identifier<IWorkflowAction> action);

	Identifier<IResolution>[] getAllResolutionIds();

	/** The resolutions the action offers. */
	Identifier<IResolution>[] getResolutionIds(Identifier<IWorkflowAction> action);

	String getResolutionName(Identifier<IResolution> resolution);

	URL getResolutionIconName(Identifier<IResolution> resolution);
}
