/*
 * Serializes one workflow state into a WorkflowStateDTO, taking its name, icon and state group
 * from the held workflow info. The DTO id is the bare state identifier, while the local id
 * combines it with the workflow identifier.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowStateDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;

public class WorkflowStateSerializable extends AbstractProjectAreaUIItemSerializable<Identifier<IState>, WorkflowStateDTO> {

	/**
	 * Workflow that defines the target state; every lookup here goes through it, so it must be the
	 * workflow that defines that state.
	 */
	private final IWorkflowInfo fWorkflowInfo;
	
	public WorkflowStateSerializable(Identifier<IState> target, IWorkflowInfo workflowInfo, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		super(target, cx, projectArea);
		fWorkflowInfo = workflowInfo;
	}

	@Override
	public String getProjectAreaLocalId() {
		return CombinedIdentifier.of(fWorkflowInfo.getIdentifier(), fTarget.getStringIdentifier());
	}

	@Override
	public ItemType getItemType() {
		return ItemType.WorkflowState;
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		return fWorkflowInfo.getStateName(fTarget);
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return fWorkflowInfo.getStateIconName(fTarget);
	}	
	
	@Override
	public WorkflowStateDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkflowStateDTO result = super.serialize(cx);
		result.setId(fTarget.getStringIdentifier());
		// The group is whatever the workflow info reports for this state; no separate state group
		// lookup happens here.
		result.setStateGroup(fWorkflowInfo.getStateGroup(fTarget));
		return result;
	}

	@Override
	protected WorkflowStateDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkflowStateDTO();
	}

	
}
