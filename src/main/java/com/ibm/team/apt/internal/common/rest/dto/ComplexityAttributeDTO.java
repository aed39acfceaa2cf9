/*
 * A plain holder of the attribute id, its label and its unit, all strings; GeneralConfigurationDTO
 * carries one of these.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The attribute that holds the complexity of plan items.
 */
public interface ComplexityAttributeDTO {

	String getAttributeId();

	void setAttributeId(String attributeId);

	String getLabel();

	void setLabel(String label);

	String getUnit();

	void setUnit(String unit);
}
