/*
 * Gives one create method for each DTO of the package.
 */
package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.apt.internal.common.util.DTOProxy;

/**
 * Makes the DTOs of this package.
 */
public interface RcpFactory {

	/**
	 * The shared factory, built by DTOProxy.factory from this interface type; the create methods
	 * are called on it.
	 */
	RcpFactory eINSTANCE = DTOProxy.factory(RcpFactory.class);

	DTO_ContributorLoad createDTO_ContributorLoad();

	DTO_IterationPlanProgress2 createDTO_IterationPlanProgress2();

	DTO_IterationPlanSaveResult createDTO_IterationPlanSaveResult();

	DTO_PlanSaveExceptionData createDTO_PlanSaveExceptionData();

	DTO_ResolvedWorkItem createDTO_ResolvedWorkItem();

	DTO_TeamLoad createDTO_TeamLoad();

	DTO_WorkItemProgress createDTO_WorkItemProgress();
}
