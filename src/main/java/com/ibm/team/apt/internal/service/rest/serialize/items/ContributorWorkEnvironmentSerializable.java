/*
 * Serializes a contributor's work environment into a DTO, taking values straight from the target
 * object without fetching it through the context. serialize adds the contributor as a nested item,
 * then one work location and one entry per work day, each copied into new resource DTOs. The id
 * comes from the target's item id. The label, icon and state id carry no value.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.internal.common.resource.ContributorWorkEnvironment;
import com.ibm.team.apt.internal.common.rest.resource.dto.ContributorWorkEnvironmentDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.ResourceFactory;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkDayDefinitionDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkLocationDefinitionDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class ContributorWorkEnvironmentSerializable extends
		AbstractUIItemSerializable<ContributorWorkEnvironment, ContributorWorkEnvironmentDTO> {

	public ContributorWorkEnvironmentSerializable(ContributorWorkEnvironment target) {
		super(target);
	}

	@Override
	public String getItemId() {
		// The id is the string form of the target's item id.
		return fTarget.getItemId().toString();
	}

	@Override
	public String getStateId() {
		return null;
	}

	@Override
	public ItemType getItemType() {
		return ItemType.ContributorWorkEnvironment;
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// The label is empty, and the icon and state id are null, so these base fields carry
		// nothing for this type.
		return ""; //$NON-NLS-1$
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return null;
	}

	@Override
	public ContributorWorkEnvironmentDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		ContributorWorkEnvironmentDTO result = super.serialize(cx);
		// The contributor is nested through the context's serializer with flag 1.
		result.setContributor(cx.getSerializer().item(fTarget.getContributor(), 1));
		{
			// The block keeps the location variables local. Each work location field is copied one
			// to one into a fresh DTO, which is then attached to the result.
			WorkLocationDefinitionDTO workLocation = ResourceFactory.eINSTANCE.createWorkLocationDefinitionDTO();
			IWorkLocationDefinition itemWorkLocation = fTarget.getWorkLocationDefinition();
			workLocation.setCountry(itemWorkLocation.getCountry());
			workLocation.setLanguage(itemWorkLocation.getLanguage());
			workLocation.setTimezone(itemWorkLocation.getTimeZone());
			workLocation.setVariant(itemWorkLocation.getVariant());
			workLocation.setZoneOffset(itemWorkLocation.getZoneOffset());
			workLocation.setIsCustomized(itemWorkLocation.isCustomized());
			workLocation.setIsUniversal(itemWorkLocation.isUniversal());
			result.setWorkLocationDefinition(workLocation);
		}
		// Adds one WorkDayDefinitionDTO per work day, in the order getWorkDayDefintions returns
		// them. An empty collection leaves the list empty.
		for(IWorkDayDefinition itemWorkDay : fTarget.getWorkDayDefintions()) {
			WorkDayDefinitionDTO workDay = ResourceFactory.eINSTANCE.createWorkDayDefinitionDTO();
			workDay.setWorkingTime(itemWorkDay.getWorkingTime());
			workDay.setEndTime(itemWorkDay.getEndTime());
			// The week day is stored as the value from getDay().getValue(), not as the day object.
			workDay.setWeekDay(itemWorkDay.getDay().getValue());
			result.getWorkDayDefinitions().add(workDay);
		}
		return result;
	}

	@Override
	protected ContributorWorkEnvironmentDTO createDTO() {
		return ResourceFactory.eINSTANCE.createContributorWorkEnvironmentDTO();
	}
}
