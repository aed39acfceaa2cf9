/*
 * Gives a snapshot type an id and a name on top of the UIItemDTO header.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A snapshot type.
 */
public interface SnapshotTypeDTO extends UIItemDTO {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);
}
