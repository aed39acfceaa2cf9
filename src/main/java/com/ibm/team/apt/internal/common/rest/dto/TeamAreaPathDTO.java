/*
 * Adds a single path string to the UIItemDTO header for a team area.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * The path of a team area.
 */
public interface TeamAreaPathDTO extends UIItemDTO {

	String getPath();

	void setPath(String path);
}
