/*
 * Serializes a whole workflow definition into a WorkflowInfoDTO with its identifier, name, states,
 * resolutions, actions and start action. Each nested element is built through the context's
 * serializer from an identifier plus this workflow info, and all of them get the same project
 * area. Unlike the action, state and resolution serializers, the local id here is the bare
 * workflow identifier.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.WorkflowUtils;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowInfoDTO;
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

public class WorkflowInfoSerializable extends AbstractProjectAreaUIItemSerializable<IWorkflowInfo, WorkflowInfoDTO> {

	public WorkflowInfoSerializable(IWorkflowInfo target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		super(target, cx, projectArea);
	}

	@Override
	public String getProjectAreaLocalId() {
		return fTarget.getIdentifier();
	}

	@Override
	public ItemType getItemType() {
		return ItemType.WorkflowInfo;
	}

	@Override
	public WorkflowInfoDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkflowInfoDTO result = super.serialize(cx);
		result.setId(fTarget.getIdentifier());
		// States are added in the order WorkflowUtils.getSortedStates returns, while resolutions
		// and actions keep the order the workflow info reports them in.
		Identifier<IState>[] sortedStates = WorkflowUtils.getSortedStates(fTarget);
		for (int i = 0; i < sortedStates.length; i++) {
			result.getStates().add(cx.getSerializer().state(sortedStates[i], fTarget, fProjectArea, 2));
		}
		Identifier<IResolution>[] allResolutionIds = fTarget.getAllResolutionIds();
		for (int i = 0; i < allResolutionIds.length; i++) {
			result.getResolutions().add(cx.getSerializer().workflowResolution(allResolutionIds[i], fTarget, fProjectArea, 2));
		}
		for (final Identifier<IWorkflowAction> action : fTarget.getAllActionIds()) {
			result.getActions().add(cx.getSerializer().workflowAction(action, fTarget, fProjectArea, 2));
		}
		// The start action is serialized separately into its own field, so it also appears inside
		// the actions list whenever getAllActionIds includes it.
		result.setStartAction(cx.getSerializer().workflowAction(fTarget.getStartActionId(), fTarget, fProjectArea, 2));

		return result;
	}

	@Override
	protected WorkflowInfoDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkflowInfoDTO();
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		return fTarget.getName();
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		// Workflows carry no icon in this DTO, so null is returned instead of a URL.
		return null;
	}	
}
