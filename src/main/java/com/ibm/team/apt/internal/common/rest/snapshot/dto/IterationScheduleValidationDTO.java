/*
 * Holds a validity flag and a getter-only list of message strings.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.util.List;

/**
 * The validation of an iteration schedule: whether it is valid, and why not.
 */
public interface IterationScheduleValidationDTO {

	boolean isValid();

	void setValid(boolean valid);

	List<String> getMessages();
}
