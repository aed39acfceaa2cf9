/*
 * Declares the creators of this package's DTOs. The shared instance is a DTOProxy factory, so each
 * create call returns a new, empty DTO backed by a property map.
 */
package com.ibm.team.apt.internal.common.rest.vsclient.dto;

import com.ibm.team.apt.internal.common.util.DTOProxy;

/**
 * Makes the DTOs of this package.
 */
public interface VsclientFactory {

	VsclientFactory eINSTANCE = DTOProxy.factory(VsclientFactory.class);

	PlanDTO createPlanDTO();

	PlanItemSearchResultDTO createPlanItemSearchResultDTO();

	PlanSearchResultDTO createPlanSearchResultDTO();

	ProjectConfigurationDTO createProjectConfigurationDTO();

	WorkItemInfoDTO createWorkItemInfoDTO();
}
