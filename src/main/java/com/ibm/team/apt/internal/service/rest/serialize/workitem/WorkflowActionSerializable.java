/*
 * Turns one workflow action, given by its identifier plus the workflow info that defines it, into
 * a WorkflowActionDTO for the web UI. Label and icon come from the workflow info. Serialize adds
 * the action's identifier, its resolutions, one end state and every state from which the action
 * can be taken. Nested states and resolutions are built through the context's serializer rather
 * than by this class. The held workflow info is used for every lookup, so it must describe the
 * workflow that owns the target action.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowActionDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;

public class WorkflowActionSerializable extends AbstractProjectAreaUIItemSerializable<Identifier<IWorkflowAction>, WorkflowActionDTO> {

	/**
	 * Fallback identifier for an action whose workflow info reports no result state; it does not
	 * start with "s", so getActionResultState keeps it whole.
	 */
	public final static String UNKNOWN_ACTION_RESULT_STATE = "unknown_action_result_state"; //$NON-NLS-1$
	private final IWorkflowInfo fWorkflowInfo;
	
	public WorkflowActionSerializable(Identifier<IWorkflowAction> target, IWorkflowInfo workflowInfo, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		super(target, cx, projectArea);
		fWorkflowInfo = workflowInfo;
	}

	@Override
	public String getProjectAreaLocalId() {
		// Combines the workflow's identifier with the action's, so the local id names the action
		// within its workflow rather than by the action identifier alone.
		return CombinedIdentifier.of(fWorkflowInfo.getIdentifier(), fTarget.getStringIdentifier());
	}

	@Override
	public ItemType getItemType() {
		return ItemType.WorkflowAction;
	}

	@Override
	public WorkflowActionDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkflowActionDTO result = super.serialize(cx);
		result.setId(fTarget.getStringIdentifier());
		for (final Identifier<IResolution> resolution : fWorkflowInfo.getResolutionIds(fTarget)) {
			result.getResolutions().add(cx.getSerializer().workflowResolution(resolution, fWorkflowInfo, fProjectArea, 1));
		}
		// The end state uses the adjusted identifier from getActionResultState, so "s3" becomes
		// "3", while the start states below use the identifiers from getAllStateIds as returned.
		Identifier<IState> patchedResultState = getActionResultState(fTarget, fWorkflowInfo);
		result.setEndState(cx.getSerializer().state(patchedResultState, fWorkflowInfo, fProjectArea, 1));
		// Start states are found by scanning each state's action list; a state that lists this
		// action is added once, in getAllStateIds order, and an action that no state lists gets no
		// start states.
		for (final Identifier<IState> state : fWorkflowInfo.getAllStateIds()) {
			Identifier<IWorkflowAction>[] actionIds = fWorkflowInfo.getActionIds(state);
			if (contains(actionIds, fTarget)) {
				result.getStartStates().add(cx.getSerializer().state(state, fWorkflowInfo, fProjectArea, 1));
			}
		}
		return result;
	}

	@Override
	protected WorkflowActionDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkflowActionDTO();
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		return fWorkflowInfo.getActionName(fTarget);
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return fWorkflowInfo.getActionIconName(fTarget);
	}	

	
	/**
	 * Returns the action's result state, falling back to an unknown state
	 * identifier if the action defines none. A leading "s" is stripped from
	 * the identifier.
	 */
	private Identifier<IState> getActionResultState(Identifier<IWorkflowAction> action, IWorkflowInfo workflowInfo) {
		Identifier<IState> resultStateId = workflowInfo.getActionResultState(action);
		String stringIdentifier = (resultStateId != null ? resultStateId.getStringIdentifier() : UNKNOWN_ACTION_RESULT_STATE);
		if (stringIdentifier.startsWith("s")) { //$NON-NLS-1$
			stringIdentifier = stringIdentifier.substring(1);
		}
		return Identifier.create(IState.class, stringIdentifier);
	}

	/**
	 * Linear scan using equals, stopping at the first match; an empty array yields false.
	 */
	private boolean contains(Identifier<IWorkflowAction>[] actionIds, Identifier<IWorkflowAction> action) {
		for (Identifier<IWorkflowAction> actionId : actionIds) {
			if (actionId.equals(action)) {
				return true;
			}
		}
		return false;
	}
}
