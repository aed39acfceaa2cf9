/*
 * Adds an ok flag and owner and scope strings to all the settings of PlanMode2DTO.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A plan mode stored in the repository, with its owner and scope.
 */
public interface SharedPlanModeDTO extends PlanMode2DTO {

	boolean getIsOk();

	void setIsOk(boolean isOk);

	String getOwner();

	void setOwner(String owner);

	String getScope();

	void setScope(String scope);
}
