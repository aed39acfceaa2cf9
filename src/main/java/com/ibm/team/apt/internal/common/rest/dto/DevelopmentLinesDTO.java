/*
 * A UI item that holds the timelines as a list of strings with a getter only.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * The timelines of a project area.
 */
public interface DevelopmentLinesDTO extends UIItemDTO {

	List<String> getTimelines();
}
