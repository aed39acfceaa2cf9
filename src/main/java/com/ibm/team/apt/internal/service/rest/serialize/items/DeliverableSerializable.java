/*
 * Serializes a deliverable into a DeliverableItemDTO. The DTO carries the project area as a nested
 * item, the filtered and archived flags, and the creation timestamp. Both serialize and getLabel
 * fetch the deliverable through the context with a null profile, and the label is the
 * deliverable's name. getProperties reports PROFILE.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.DeliverableItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;

import java.net.URL;

public class DeliverableSerializable  extends AbstractItemUIItemSerializable<IDeliverableHandle, DeliverableItemDTO>
{
	public static final String[] PROFILE = {
		IDeliverable.ARCHIVED_PROPERTY,
		IDeliverable.CREATION_DATE_PROPERTY,
		IDeliverable.FILTERED_PROPERTY,
		IDeliverable.PROJECT_AREA_PROPERTY,
	};

	public DeliverableSerializable(IDeliverableHandle target) {
		super(target);
	}

	@Override
	public DeliverableItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		DeliverableItemDTO result = super.serialize(cx);
		// Fetched with a null profile, not with PROFILE. The project area is then serialized as a
		// nested item with flag 1.
		IDeliverable deliverable = (IDeliverable) cx.fetchItem(fTarget, null);
		result.setProjectArea(cx.getSerializer().item(deliverable.getProjectArea(), 1));
		result.setFiltered(deliverable.isFiltered());
		result.setArchived(deliverable.isArchived());
		// The creation date is converted by Dates.toTimestamp, as in the other serializers here.
		result.setCreationDate(Dates.toTimestamp(deliverable.getCreationDate()));
		return result;
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// The label comes from a separate fetch of the same deliverable, again with a null
		// profile.
		IDeliverable deliverable = (IDeliverable) cx.fetchItem(fTarget, null);
		return deliverable.getName();
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return null;
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.Deliverable;
	}

	@Override
	protected DeliverableItemDTO createDTO()
	{
		return RestFactory.eINSTANCE.createDeliverableItemDTO();
	}
}
