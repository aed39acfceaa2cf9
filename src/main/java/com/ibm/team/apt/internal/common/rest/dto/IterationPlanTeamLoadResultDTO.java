package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The team load of plans.
 */
public interface IterationPlanTeamLoadResultDTO {
}
