/*
 * Wraps a list of IterationPlanProgressDTO values; the interface declares a getter for it but no
 * setter.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * The team load of plans: the progress of each plan, in the order the plans were asked for.
 */
public interface IterationPlanTeamLoadResultDTO {

	List<IterationPlanProgressDTO> getTeamLoads();
}
