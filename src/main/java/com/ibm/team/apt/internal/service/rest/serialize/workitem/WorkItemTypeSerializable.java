/*
 * Serializes a work item type within a project area. It adds whether the type is top level,
 * whether it is the project area's OSLC plan item type, its workflow identifier and the list of
 * attributes it supports. These lookups go through the context's work item resolver. Supported
 * attributes are the project area's built-in attributes followed by the type's own custom
 * attributes, each serialized through the context's serializer.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemTypeDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.tools.TopLevelItemDescriptorManager;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.List;

public class WorkItemTypeSerializable extends AbstractProjectAreaUIItemSerializable<IWorkItemType, WorkItemTypeDTO> {

	public WorkItemTypeSerializable(IWorkItemType target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		super(target, cx, projectArea);
	}

	@Override
	public String getProjectAreaLocalId() {
		// The type identifier alone serves as the local id within the project area.
		return fTarget.getIdentifier();
	}

	@Override
	public ItemType getItemType() {
		return ItemType.WorkItemType;
	}
	
	@Override
	public WorkItemTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkItemTypeDTO result= super.serialize(cx);
		
		WorkItemResolver resolver= cx.getWorkItemResolver();
		
		TopLevelItemDescriptorManager topLevelItemTypes= resolver.fetchTopLevelItemTypes(fProjectArea, cx.getItemStore());
		// A type counts as top level when the descriptor manager holds a descriptor for its
		// identifier.
		result.setTopLevel(topLevelItemTypes.getDescriptor(fTarget.getIdentifier()) != null);
		String oslcPlanItem= resolver.fetchOslcPlanItem(fProjectArea);
		// Because equals is called on the type identifier, a null plan item id simply yields
		// false.
		result.setOslcPlanItem(fTarget.getIdentifier().equals(oslcPlanItem));

		IWorkflowInfo workflow= resolver.getWorkflow(fTarget.getIdentifier(), fProjectArea, null);
		// Without a workflow, the DTO's workflow field stays unset.
		if (workflow != null) {
			result.setWorkflow(workflow.getIdentifier());
		}
		
		List<IAttributeHandle> builtInAttributes= cx.getService(IWorkItemCommon.class).findBuiltInAttributes(fProjectArea, null);
		for (IAttributeHandle attribute : builtInAttributes) {
			// Built-in attributes are added first, then custom ones; an attribute present in both
			// lists would be added twice.
			result.getSupportedAttributes().add(cx.getSerializer().item(attribute, 65));
		}
		List<IAttributeHandle> customAttributes= fTarget.getCustomAttributes();
		for (IAttributeHandle attribute : customAttributes) {
			result.getSupportedAttributes().add(cx.getSerializer().item(attribute, 65));
		}
		
		return result;
	}

	@Override
	protected WorkItemTypeDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkItemTypeDTO();
	}
}
