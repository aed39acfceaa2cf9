/*
 * Holds one key–value pair of strings, shaped like ParameterDTO.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A property: key and value.
 */
public interface PropertyDTO {

	String getKey();

	void setKey(String key);

	String getValue();

	void setValue(String value);
}
