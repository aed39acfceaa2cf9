/*
 * Wraps a getter-only list of WorkItemScheduleDTO entries.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.util.List;

/**
 * Schedules of work items.
 */
public interface WorkItemScheduleListDTO {

	List<WorkItemScheduleDTO> getSchedules();
}
