/*
 * Adds a work item's project area, work item type and workflow, each as a string, to the UIItemDTO
 * header.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A work item.
 */
public interface WorkItemDTO extends UIItemDTO {

	String getProjectArea();

	void setProjectArea(String projectArea);

	String getWorkItemType();

	void setWorkItemType(String workItemType);

	String getWorkflow();

	void setWorkflow(String workflow);
}
