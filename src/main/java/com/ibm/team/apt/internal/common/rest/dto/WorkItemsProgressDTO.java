/*
 * Wraps a getter-only list of WorkItemProgressDTO values.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * The progress of work items, in the order the work items were asked for.
 */
public interface WorkItemsProgressDTO {

	List<WorkItemProgressDTO> getWorkItems();
}
