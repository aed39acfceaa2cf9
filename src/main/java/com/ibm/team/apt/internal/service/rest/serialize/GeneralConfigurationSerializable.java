/*
 * Serializes the general configuration, which is an in-memory object, for the web UI. No item is
 * fetched, the label is empty, and the icon URL and state id are null. serialize adds the output
 * format as a string, the progress mode and the read-license message to the base class's result.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.GeneralConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.helper.GeneralConfiguration;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class GeneralConfigurationSerializable extends AbstractUIItemSerializable<GeneralConfiguration, GeneralConfigurationDTO> {

	public GeneralConfigurationSerializable(GeneralConfiguration target) {
		super(target);
	}

	public String getItemId() {
		return fTarget.getItemId().toString();
	}

	public String getStateId() {
		return null;
	}

	public ItemType getItemType() {
		return ItemType.GeneralConfiguration;
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		return "";
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return null;
	}

	@Override
	public GeneralConfigurationDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		GeneralConfigurationDTO result= super.serialize(cx);

		GeneralConfiguration config= fTarget;
		// The DTO stores the output format's string form rather than the format object, so a
		// non-null format is required.
		result.setOutputFormat(config.getOutputFormat().toString());
		result.setProgressMode(config.getProgressMode());
		result.setReadLicenseMessage(config.getReadLicenseMessage());

		return result;
	}
	
	@Override
	protected GeneralConfigurationDTO createDTO() {
		return RestFactory.eINSTANCE.createGeneralConfigurationDTO();
	}

}
