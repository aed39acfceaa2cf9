package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * The schedule of a work item.
 */
public interface WorkItemScheduleDTO {
}
