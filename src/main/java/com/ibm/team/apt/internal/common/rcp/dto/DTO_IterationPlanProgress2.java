package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.apt.internal.common.rest.dto.ProgressInformationDTO;

/**
 * The progress of a plan.
 */
public interface DTO_IterationPlanProgress2 extends ProgressInformationDTO {
}
