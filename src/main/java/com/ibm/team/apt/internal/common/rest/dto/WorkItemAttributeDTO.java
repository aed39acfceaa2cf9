/*
 * Describes a work item attribute by public and internal ids, a WorkItemAttributeType, a reference
 * type string, a null value string and a getter-only value set.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A work item attribute.
 */
public interface WorkItemAttributeDTO extends UIItemDTO {

	String getPublicId();

	void setPublicId(String publicId);

	String getInternalId();

	void setInternalId(String internalId);

	WorkItemAttributeType getAttributeType();

	void setAttributeType(WorkItemAttributeType attributeType);

	String getReferenceType();

	void setReferenceType(String referenceType);

	String getNullValue();

	void setNullValue(String nullValue);

	List<String> getValueSet();
}
