/*
 * Converts a work resource details record, a contributor's assignment to an owning area over a
 * date range on a development line, into a TeamAllocationDTO. The target object is read directly
 * instead of being fetched through the context. The contributor, development line and owner are
 * written as serialized references, while assignment, dates and the new-item flag are copied as
 * values. getItemType reports WorkResourceDetails.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.rest.resource.dto.ResourceFactory;
import com.ibm.team.apt.internal.common.rest.resource.dto.TeamAllocationDTO;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.repository.common.TeamRepositoryException;

public class TeamAllocationSerializable 
extends AbstractItemUIItemSerializable<IWorkResourceDetails, TeamAllocationDTO> 
{

	public TeamAllocationSerializable(IWorkResourceDetails target) {
		super(target);
	}
	
	@Override
	public TeamAllocationDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		TeamAllocationDTO allocationDTO = super.serialize(cx);
		IWorkResourceDetails allocationItem = fTarget;
		allocationDTO.setContributor(cx.getSerializer().item(allocationItem.getContributor(), 2));
		allocationDTO.setAssignment(allocationItem.getAssignment());
		allocationDTO.setTimeLine(getTimeLineID(allocationItem, cx));
		allocationDTO.setProcessArea(getProcessAreaID(allocationItem, cx));
		// Both dates go through Dates.toTimestamp before being stored in the DTO.
		allocationDTO.setEndDate(Dates.toTimestamp(allocationItem.getEndDate()));
		allocationDTO.setStartDate(Dates.toTimestamp(allocationItem.getStartDate()));
		allocationDTO.setIsNewItem(allocationItem.isNewItem());
		return allocationDTO;
	}
	
	/**
	 * The development line becomes the DTO's timeline field.
	 */
	private String getTimeLineID(IWorkResourceDetails allocationItem, WebUISerializationContext cx) {
		return cx.getSerializer().item(allocationItem.getDevelopmentLine(), 2);
	}

	/**
	 * The owner of the record becomes the DTO's process area field.
	 */
	private String getProcessAreaID(IWorkResourceDetails allocationItem, WebUISerializationContext cx) throws TeamRepositoryException {
		return cx.getSerializer().item(allocationItem.getOwner(), 2);
	}

	@Override
	protected TeamAllocationDTO createDTO() {
		return ResourceFactory.eINSTANCE.createTeamAllocationDTO();
	}

	@Override
	public ItemType getItemType() {
		return ItemType.WorkResourceDetails;
	}

}
