/*
 * Describes a workflow by id and start action, with getter-only lists of its states, resolutions
 * and actions as strings.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A workflow with its states, resolutions and actions.
 */
public interface WorkflowInfoDTO extends UIItemDTO {

	String getId();

	void setId(String id);

	String getStartAction();

	void setStartAction(String startAction);

	List<String> getStates();

	List<String> getResolutions();

	List<String> getActions();
}
