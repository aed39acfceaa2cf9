/*
 * Serializes a contributor's allocation details into a TeamAllocationDTO. The target is an
 * allocation details object read directly, with no fetch through the context. Contributor,
 * development line and owning process area are nested as items through the serializer, while
 * assignment, dates and the new-item flag are copied as values.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.rest.resource.dto.ResourceFactory;
import com.ibm.team.apt.internal.common.rest.resource.dto.TeamAllocationDTO;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.repository.common.TeamRepositoryException;

public class TeamAllocationSerializable extends AbstractItemUIItemSerializable<IWorkResourceDetails,TeamAllocationDTO> {

	public TeamAllocationSerializable(IWorkResourceDetails target) {
		super(target);
	}
	
	@Override
	public TeamAllocationDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		// The serializer is taken once and reused for each nested item below.
		WebUISerializer serializer = cx.getSerializer();

		TeamAllocationDTO allocationDTO = super.serialize(cx);
		
		allocationDTO.setContributor(serializer.item(fTarget.getContributor(),1));
		allocationDTO.setAssignment(fTarget.getAssignment());
		allocationDTO.setTimeLine(serializer.item(fTarget.getDevelopmentLine(),1));
		// The DTO's process area is filled from the details' owner.
		allocationDTO.setProcessArea(serializer.item(fTarget.getOwner(),1));
		// Both dates go through Dates.toTimestamp, the same conversion the iteration serializer
		// uses.
		allocationDTO.setEndDate(Dates.toTimestamp(fTarget.getEndDate()));
		allocationDTO.setStartDate(Dates.toTimestamp(fTarget.getStartDate()));
		allocationDTO.setIsNewItem(fTarget.isNewItem());
		return allocationDTO;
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
