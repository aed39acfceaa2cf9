/*
 * Carries an int error code and a list of reason strings; only the code has a setter.
 */
package com.ibm.team.apt.internal.common.rcp.dto;

import java.util.List;

/**
 * Why a plan save failed: a code and the reasons.
 */
public interface DTO_PlanSaveExceptionData {

	int getErrorCode();

	void setErrorCode(int errorCode);

	List<String> getErrorReasons();
}
