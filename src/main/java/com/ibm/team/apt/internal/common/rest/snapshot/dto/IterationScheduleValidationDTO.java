package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * The validation of an iteration schedule.
 */
public interface IterationScheduleValidationDTO {
}
