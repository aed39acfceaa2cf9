/*
 * Creates the resource DTOs, one no-argument method per interface, through a shared eINSTANCE
 * taken from DTOProxy.factory.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

import com.ibm.team.apt.internal.common.util.DTOProxy;

/**
 * Makes the DTOs of this package.
 */
public interface ResourceFactory {

	/**
	 * Being an interface field, eINSTANCE is implicitly static and final, so it is set once and
	 * shared by all callers.
	 */
	ResourceFactory eINSTANCE = DTOProxy.factory(ResourceFactory.class);

	AbsenceDTO createAbsenceDTO();

	ContributorWorkEnvironmentDTO createContributorWorkEnvironmentDTO();

	OperationReportDTO createOperationReportDTO();

	RegionDTO createRegionDTO();

	TeamAllocationDTO createTeamAllocationDTO();

	TimeZoneDTO createTimeZoneDTO();

	WorkDayDefinitionDTO createWorkDayDefinitionDTO();

	WorkEnvironmentDTO createWorkEnvironmentDTO();

	WorkLocationDefinitionDTO createWorkLocationDefinitionDTO();
}
