package com.ibm.team.apt.internal.common.rest.resource.dto;

/**
 * An absence.
 */
public interface AbsenceDTO {
}
