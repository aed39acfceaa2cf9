/*
 * Carries a plan's work items as a list of work item DTOs.
 */
package com.ibm.team.apt.internal.common.rest.vsclient.dto;

import java.util.List;

/**
 * The work items of a plan.
 */
public interface PlanItemSearchResultDTO {

	List<WorkItemInfoDTO> getResults();
}
