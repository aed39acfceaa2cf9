package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * Schedules of work items.
 */
public interface WorkItemScheduleListDTO {
}
