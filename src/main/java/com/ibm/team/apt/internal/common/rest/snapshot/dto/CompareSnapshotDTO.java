/*
 * Splits the compared work items into three getter-only lists of WorkItemScheduleDTO entries.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.util.List;

/**
 * The comparison of two snapshots: the work items only the second has, those only the first has,
 * and those whose schedule changed (as the second has them).
 */
public interface CompareSnapshotDTO {

	List<WorkItemScheduleDTO> getAdded();

	List<WorkItemScheduleDTO> getRemoved();

	List<WorkItemScheduleDTO> getChanged();
}
