/*
 * Describes a workflow action by id, end state, and getter-only lists of start states and
 * resolutions.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * An action of a workflow.
 */
public interface WorkflowActionDTO extends UIItemDTO {

	String getId();

	void setId(String id);

	String getEndState();

	void setEndState(String endState);

	List<String> getStartStates();

	List<String> getResolutions();
}
