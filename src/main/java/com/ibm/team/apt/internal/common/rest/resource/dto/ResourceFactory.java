package com.ibm.team.apt.internal.common.rest.resource.dto;

import com.ibm.team.apt.internal.common.util.DTOProxy;

/**
 * Makes the DTOs of this package.
 */
public interface ResourceFactory {

	ResourceFactory eINSTANCE = DTOProxy.factory(ResourceFactory.class);

	ContributorWorkEnvironmentDTO createContributorWorkEnvironmentDTO();

	OperationReportDTO createOperationReportDTO();

	TeamAllocationDTO createTeamAllocationDTO();

	WorkDayDefinitionDTO createWorkDayDefinitionDTO();

	WorkLocationDefinitionDTO createWorkLocationDefinitionDTO();
}
