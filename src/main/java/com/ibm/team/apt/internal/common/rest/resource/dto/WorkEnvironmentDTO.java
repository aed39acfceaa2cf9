package com.ibm.team.apt.internal.common.rest.resource.dto;

/**
 * A work environment.
 */
public interface WorkEnvironmentDTO {
}
