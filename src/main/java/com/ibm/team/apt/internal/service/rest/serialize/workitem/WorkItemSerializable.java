/*
 * Serializes a work item handle into a work item DTO: it fetches the work item with PROFILE, then
 * adds its project area, work item type and workflow through the context's serializer. The label
 * and icon come from the server label provider, using the same fetched properties. Both include
 * hooks return true.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;
import java.util.Arrays;

public class WorkItemSerializable extends AbstractItemUIItemSerializable<IWorkItemHandle, WorkItemDTO> {

	/**
	 * The default work item profile extended with the state transitions property; serialize,
	 * getLabel and getIconURL all fetch with it, and getProperties reports it.
	 */
	public static final String[] PROFILE=
			IWorkItem.DEFAULT_PROFILE.createExtension(Arrays.asList(IWorkItem.STATE_TRANSITIONS_PROPERTY)).getPropertiesArray();

	public WorkItemSerializable(IWorkItemHandle workItemHandle) {
		super(workItemHandle);
	}

	@Override
	protected boolean includeItemLocation() {
		return true;
	}

	@Override
	protected boolean includeNamedLocation() {
		return true;
	}

	@Override
	public WorkItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkItemDTO result= super.serialize(cx);
		
		IWorkItem workItem= (IWorkItem) cx.fetchItem(fTarget, PROFILE);
		
		IProjectAreaHandle projectArea= workItem.getProjectArea();
		
		WebUISerializer serializer= cx.getSerializer();
		result.setProjectArea(serializer.item(projectArea, 1));
		
		// The work item's type id string is wrapped as a typed Identifier for the serializer.
		result.setWorkItemType(serializer.workItemType(Identifier.create(IWorkItemType.class, workItem.getWorkItemType()), projectArea, 1));
		
		// The cached workflow info is tried first, and the workflow is looked up only when that
		// returns null; if the lookup is also null, no workflow is set.
		IWorkflowInfo workflowInfo= cx.getWorkItemService().findCachedWorkflowInfo(workItem);
		if (workflowInfo == null) {
			workflowInfo= cx.getWorkItemService().findWorkflowInfo(workItem, null);
		}
		if (workflowInfo != null) {
			result.setWorkflow(serializer.workflowInfo(workflowInfo, projectArea, 1));
		}
		
		return result;
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}

	@Override
	protected WorkItemDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkItemDTO();
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// Fetches with the full PROFILE, the same properties serialize uses.
		return cx.getServerLabelProvider().getText(cx.fetchItem(fTarget, PROFILE));
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return cx.getServerLabelProvider().getImageUrl(cx.fetchItem(fTarget, PROFILE));
	}
	
}
