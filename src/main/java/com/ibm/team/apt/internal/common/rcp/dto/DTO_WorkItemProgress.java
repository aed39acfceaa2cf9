package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.apt.internal.common.rest.dto.ProgressInformationDTO;

/**
 * The progress of a work item.
 */
public interface DTO_WorkItemProgress extends ProgressInformationDTO {
}
