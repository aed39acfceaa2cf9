/*
 * A UI item with the progress mode, the output format and the read-license message as strings, and
 * the complexity attribute as a nested ComplexityAttributeDTO.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * The general planning configuration of a project area.
 */
public interface GeneralConfigurationDTO extends UIItemDTO {

	String getProgressMode();

	void setProgressMode(String progressMode);

	String getOutputFormat();

	void setOutputFormat(String outputFormat);

	String getReadLicenseMessage();

	void setReadLicenseMessage(String readLicenseMessage);

	ComplexityAttributeDTO getComplexityAttribute();

	void setComplexityAttribute(ComplexityAttributeDTO complexityAttribute);
}
