/*
 * A column: the attribute id, an int width and a list of ParameterDTO that has a getter only.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * A column of a plan mode: its attribute, width and parameters.
 */
public interface ColumnDescriptorDTO {

	String getAttribute();

	void setAttribute(String attribute);

	int getWidth();

	void setWidth(int width);

	List<ParameterDTO> getParameters();
}
