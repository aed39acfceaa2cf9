/*
 * Serializes a contributor's work environment, which is already in memory, so it reads fTarget
 * directly and fetches nothing through the context. The base class's result gets the contributor
 * as an item value and one work location DTO copied field by field. It also gets one work day DTO
 * per work day definition, in the order the environment returns them. The label is empty, the icon
 * URL and state id are null, and the item id is the string form of the target's item id.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.internal.common.resource.ContributorWorkEnvironment;
import com.ibm.team.apt.internal.common.rest.resource.dto.ContributorWorkEnvironmentDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.ResourceFactory;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkDayDefinitionDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkLocationDefinitionDTO;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class ContributorWorkEnvironmentSerializable extends AbstractUIItemSerializable<ContributorWorkEnvironment, ContributorWorkEnvironmentDTO> {

	public ContributorWorkEnvironmentSerializable(ContributorWorkEnvironment target) {
		super(target);
	}

	public String getItemId() {
		return fTarget.getItemId().toString();
	}

	public String getStateId() {
		return null;
	}

	public ItemType getItemType() {
		return ItemType.ContributorWorkEnvironment;
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// Replaces the base label with an empty string; getIconURL below likewise returns null.
		return "";
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		return null;
	}

	@Override
	public ContributorWorkEnvironmentDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		ContributorWorkEnvironmentDTO result= super.serialize(cx);
		
		ContributorWorkEnvironment details= fTarget;

		// The second argument of 2 is the same one used for contributor references in the absence
		// serializer.
		result.setContributor(cx.getSerializer().item(details.getContributor(), 2));
		
		WorkLocationDefinitionDTO workLocation= ResourceFactory.eINSTANCE.createWorkLocationDefinitionDTO();
		// Precondition: the environment must have a work location definition, because its fields
		// are read without a null check.
		IWorkLocationDefinition itemWorkLocation= details.getWorkLocationDefinition();
		workLocation.setCountry(itemWorkLocation.getCountry());
		workLocation.setLanguage(itemWorkLocation.getLanguage());
		workLocation.setTimezone(itemWorkLocation.getTimeZone());
		workLocation.setVariant(itemWorkLocation.getVariant());
		workLocation.setZoneOffset(itemWorkLocation.getZoneOffset());
		workLocation.setIsCustomized(itemWorkLocation.isCustomized());
		workLocation.setIsUniversal(itemWorkLocation.isUniversal());
		result.setWorkLocationDefinition(workLocation);

		// Each definition becomes a separate DTO appended to the result's list; an empty
		// collection leaves that list unchanged.
		for (IWorkDayDefinition itemWorkDay : details.getWorkDayDefintions()) {
			WorkDayDefinitionDTO workDay= ResourceFactory.eINSTANCE.createWorkDayDefinitionDTO();
			workDay.setWorkingTime(itemWorkDay.getWorkingTime());
			workDay.setEndTime(itemWorkDay.getEndTime());
			// The DTO receives the day's value rather than the day object itself.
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
