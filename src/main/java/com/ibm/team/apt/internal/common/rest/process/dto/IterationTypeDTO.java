/*
 * Adds an iteration type id to the UIItemDTO header.
 */
package com.ibm.team.apt.internal.common.rest.process.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * An iteration type.
 */
public interface IterationTypeDTO extends UIItemDTO {

	String getId();

	void setId(String id);
}
