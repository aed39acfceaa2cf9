/*
 * Describes a link type as a UI item whose source and target ends are each an
 * EndPointDescriptorDTO, set and read through paired accessors.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A link type with its ends.
 */
public interface LinkTypeDTO extends UIItemDTO {

	EndPointDescriptorDTO getSourceEndPoint();

	void setSourceEndPoint(EndPointDescriptorDTO sourceEndPoint);

	EndPointDescriptorDTO getTargetEndPoint();

	void setTargetEndPoint(EndPointDescriptorDTO targetEndPoint);
}
