/*
 * Describes a state group by id and top-level group id, with a getter-only list of
 * StateResolutionPairDTO entries.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A state group with the states and resolutions in it.
 */
public interface WorkflowStateGroupDTO extends UIItemDTO {

	String getId();

	void setId(String id);

	String getTopLevelGroupId();

	void setTopLevelGroupId(String topLevelGroupId);

	List<StateResolutionPairDTO> getStateResolutionPairs();
}
