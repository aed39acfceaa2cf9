/*
 * Records which work item, by int id, changed state and when, as a long transition date.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A state change of a work item.
 */
public interface StateTransitionDTO extends UIItemDTO {

	int getWorkItemId();

	void setWorkItemId(int workItemId);

	long getTransitionDate();

	void setTransitionDate(long transitionDate);
}
