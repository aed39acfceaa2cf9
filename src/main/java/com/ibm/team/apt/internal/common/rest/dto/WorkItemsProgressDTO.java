package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The progress of work items.
 */
public interface WorkItemsProgressDTO {
}
