/*
 * Turns an iteration type into an IterationTypeDTO by taking the base DTO and setting its id.
 * Unlike the handle-based serializers, the target is already a full item, so id, label, item id
 * and state id are read straight from it with no fetch through the context, and no icon URL is
 * given.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.process.dto.IterationTypeDTO;
import com.ibm.team.apt.internal.common.rest.process.dto.ProcessFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class IterationTypeSerializable extends AbstractItemUIItemSerializable<IIterationType, IterationTypeDTO> {

	/**
	 * Declares item id, state id, id and name as the properties this type exposes through
	 * getProperties.
	 */
	public static final String[] PROFILE = {
		IIterationType.ITEM_ID_PROPERTY,
		"id",
		IIterationType.STATE_ID_PROPERTY,
		"name"
	};
	
	public IterationTypeSerializable(IIterationType target) {
		super(target);
	}
	
	@Override
	public IterationTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		IterationTypeDTO iterationTypeDTO = super.serialize(cx);
		// Only the id is added here; the remaining DTO fields are left to the base serialize.
		iterationTypeDTO.setId(getId());
		return iterationTypeDTO;
	}


	@Override
	public String[] getProperties() {
		return PROFILE;
	}
	
	public String getId() throws TeamRepositoryException {
		return fTarget.getId();
	}
	
	@Override
	public String getStateId() {
		// Both identifiers are returned as UUID strings read straight from the target.
		return fTarget.getStateId().getUuidValue();
	}
	
	@Override
	public String getItemId() {
		return fTarget.getItemId().getUuidValue();
	}
	
	@Override
	public ItemType getItemType() {
		return ItemType.IterationType;	
	}

	@Override
	protected IterationTypeDTO createDTO() {
		return ProcessFactory.eINSTANCE.createIterationTypeDTO();
	}
	
	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		return fTarget.getLabel();
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		// Iteration types have no icon, so null is returned.
		return null;
	}
}
