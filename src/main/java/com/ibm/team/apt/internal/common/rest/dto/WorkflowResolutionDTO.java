/*
 * Adds a resolution id to the UIItemDTO header.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A resolution of a workflow.
 */
public interface WorkflowResolutionDTO extends UIItemDTO {

	String getId();

	void setId(String id);
}
