/*
 * Extends ConfigurationDTO with an attribute type string, a query id, and two flags marking
 * read-only and internal attributes.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * An attribute definition of the planning configuration.
 */
public interface PlanAttributeDTO extends ConfigurationDTO {

	String getAttributeType();

	void setAttributeType(String attributeType);

	boolean isReadOnly();

	void setReadOnly(boolean readOnly);

	String getQueryId();

	void setQueryId(String queryId);

	boolean isInternal();

	void setInternal(boolean internal);
}
