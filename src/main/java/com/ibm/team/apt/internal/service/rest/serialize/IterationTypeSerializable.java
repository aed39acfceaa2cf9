/*
 * Builds a DTO for an iteration type straight from the object, with no repository fetch:
 * identifiers, id and label are read from the target itself, and no icon URL is given.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.process.dto.IterationTypeDTO;
import com.ibm.team.apt.internal.common.rest.process.dto.ProcessFactory;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

/**
 * Serializable for <code>IIterationType</code> objects for the REST API
 */
public class IterationTypeSerializable extends AbstractItemUIItemSerializable<IIterationType, IterationTypeDTO >{

	
	public IterationTypeSerializable(IIterationType iterationType) {
		super(iterationType);
	}
	
	@Override
	public IterationTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		IterationTypeDTO iterationTypeDTO = super.serialize(cx);

		iterationTypeDTO.setId(getId());
		
    	return iterationTypeDTO;
	}

	/**
	 * Returns the iteration type's own id, which serialize copies into the DTO.
	 */
	public String getId() throws TeamRepositoryException{
		return fTarget.getId();
	}

	@Override
	public String getStateId() {
		// The state and item identifiers are returned as UUID strings.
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
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException{
		return fTarget.getLabel();
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		// Null means the DTO carries no icon.
		return null;
	}

}
