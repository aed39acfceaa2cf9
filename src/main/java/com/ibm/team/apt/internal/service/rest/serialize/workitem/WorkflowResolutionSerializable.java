/*
 * Serializes one resolution of a workflow into a WorkflowResolutionDTO, reading its name and icon
 * from the given workflow info. Besides what the base serialize fills in, only the resolution's
 * string identifier is set as the DTO id. The local id joins the workflow and resolution
 * identifiers, so the held workflow info must be the one that defines the resolution.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowResolutionDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;

public class WorkflowResolutionSerializable extends AbstractProjectAreaUIItemSerializable<Identifier<IResolution>, WorkflowResolutionDTO> {

	/**
	 * Workflow that defines the target resolution; the local id, the label and the icon are all
	 * looked up through it.
	 */
	private final IWorkflowInfo fWorkflowInfo;
	
	public WorkflowResolutionSerializable(Identifier<IResolution> target, IWorkflowInfo workflowInfo, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		super(target, cx, projectArea);
		fWorkflowInfo = workflowInfo;
	}

	@Override
	public String getProjectAreaLocalId() {
		return CombinedIdentifier.of(fWorkflowInfo.getIdentifier(), fTarget.getStringIdentifier());
	}
	
	@Override
	public ItemType getItemType() {
		return ItemType.WorkflowResolution;
	}
	
	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		return fWorkflowInfo.getResolutionName(fTarget);
	}
	
	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return fWorkflowInfo.getResolutionIconName(fTarget);
	}

	@Override
	protected WorkflowResolutionDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkflowResolutionDTO();
	}

	@Override
	public WorkflowResolutionDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkflowResolutionDTO result = super.serialize(cx);
		// The DTO id is the bare resolution identifier, whereas getProjectAreaLocalId combines it
		// with the workflow identifier.
		result.setId(fTarget.getStringIdentifier());
		return result;
	}

	
}
