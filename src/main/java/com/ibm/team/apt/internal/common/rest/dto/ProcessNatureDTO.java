/*
 * Gives a process nature a name and a getter-only list of PropertyDTO key–value pairs.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A process nature with its properties.
 */
public interface ProcessNatureDTO extends UIItemDTO {

	String getName();

	void setName(String name);

	List<PropertyDTO> getProperties();
}
