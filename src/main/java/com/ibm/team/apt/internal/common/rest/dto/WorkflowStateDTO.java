/*
 * Adds a state id and an int state group to the UIItemDTO header.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A state of a workflow.
 */
public interface WorkflowStateDTO extends UIItemDTO {

	String getId();

	void setId(String id);

	int getStateGroup();

	void setStateGroup(int stateGroup);
}
