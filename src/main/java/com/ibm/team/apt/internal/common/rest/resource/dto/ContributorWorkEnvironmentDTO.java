/*
 * Ties a contributor string to one WorkLocationDefinitionDTO and a getter-only list of
 * WorkDayDefinitionDTO entries, on top of the UIItemDTO header.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * The work location and work days of a contributor.
 */
public interface ContributorWorkEnvironmentDTO extends UIItemDTO {

	String getContributor();

	void setContributor(String contributor);

	WorkLocationDefinitionDTO getWorkLocationDefinition();

	void setWorkLocationDefinition(WorkLocationDefinitionDTO workLocationDefinition);

	/**
	 * The location is a single settable value, while work days form a list with no setter.
	 */
	List<WorkDayDefinitionDTO> getWorkDayDefinitions();
}
