/*
 * Builds a work item DTO from a lightweight plan item info record rather than a fetched work item.
 * serialize starts from the superclass DTO and then adds the project area, work item type,
 * workflow, icon, item location and named location, each resolved through the serialization
 * context. The workflow lookup supplies the state group that selects the icon, so it must run
 * before the icon lookup. Both lookups are timed and reported to the context's performance meter
 * when one is present. The item id, state id and item type come from the record's handle.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemDTO;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.internal.util.Utils;

import java.net.URL;

public class PlanItemInfoSerializable extends AbstractUIItemSerializable<AbstractPlanResolveHelper.PlanItemInfo, WorkItemDTO> {

	/**
	 * Same object passed to the superclass, kept with its concrete type so record fields such as
	 * projectAreaHandle, status and summary can be read directly.
	 */
	private final AbstractPlanResolveHelper.PlanItemInfo fPlanItemInfo;

	public PlanItemInfoSerializable(AbstractPlanResolveHelper.PlanItemInfo planItemInfo) {
		super(planItemInfo);
		fPlanItemInfo= planItemInfo;
	}

	@Override
	public WorkItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		PerfMeter perf= cx.getPerfMeter();
		
		WorkItemDTO result= super.serialize(cx);
		IProjectAreaHandle projectArea= fPlanItemInfo.projectAreaHandle;
		String workItemTypeId= fPlanItemInfo.workItemType;
		// State group used for the icon lookup when no workflow is found; otherwise it is replaced
		// by the group of the item's status.
		int stateGroup= 1;
		
		WebUISerializer serializer= cx.getSerializer();
		result.setProjectArea(serializer.item(projectArea, 1));
		result.setWorkItemType(serializer.workItemType(Identifier.create(IWorkItemType.class, workItemTypeId), projectArea, 1));
		
		// The elapsed time in nanoseconds is reported under "getWorkflow" only when the context
		// has a performance meter.
		long start = System.nanoTime();
		IWorkflowInfo workflowInfo= cx.getWorkItemResolver().getWorkflow(workItemTypeId, projectArea, null);
		if (perf != null) {
			perf.signalInvoke("getWorkflow", System.nanoTime()-start);
		}
		if (workflowInfo != null) {
			result.setWorkflow(serializer.workflowInfo(workflowInfo, projectArea, 2));
			stateGroup= workflowInfo.getStateGroup(fPlanItemInfo.status);
		}
		
		start = System.nanoTime();
		URL imageURL= cx.getWorkItemResolver().getWorkItemImageURL(projectArea, workItemTypeId, stateGroup);
		if (perf != null) {
			perf.signalInvoke("getWorkItemImageURL", System.nanoTime()-start);
		}
		// Falls back to the serializer's unknown icon; if that is also null, no icon URL is set.
		if (imageURL == null) {
			imageURL= cx.getSerializer().getUnknownIconUrl();
		}
		if (imageURL != null) {
			result.setIconURL(imageURL.toString());
		}
		
		// Absolute URI of the item, built from its handle and the repository URL.
		Location itemLocation= Location.itemLocation(fPlanItemInfo.handle, cx.getRepositoryUrl());
		result.setItemLocation(itemLocation.toAbsoluteUri().toString());
		
		// The named location is built from the numeric work item id rather than from the handle.
		result.setNamedLocation(Utils.createNamedURL(fPlanItemInfo.id, cx.getRepositoryUrl()));

		return result;
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// The label joins the id, turned into text, with the summary.
		return WorkItemTextUtilities.getWorkItemText(String.valueOf(fPlanItemInfo.id), fPlanItemInfo.summary);
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return null;
	}

	@Override
	protected WorkItemDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkItemDTO();
	}

	@Override
	public String getItemId() {
		return fPlanItemInfo.handle.getItemId().getUuidValue();
	}

	@Override
	public String getStateId() {
		UUID stateId= fPlanItemInfo.handle.getStateId();
		// A handle may have no state id; in that case null is returned rather than dereferencing
		// it.
		return (stateId != null) ? stateId.getUuidValue() : null;
	}

	@Override
	public ItemType getItemType() {
		// The handle's item type is first mapped to its string id and then parsed into the
		// ItemType enum.
		String value= SerializeHelper.itemTypeId(fPlanItemInfo.handle.getItemType());
		return ItemType.fromString(value);
	}
}
