/*
 * Holds one key–value pair of strings through getter and setter pairs.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A parameter: key and value.
 */
public interface ParameterDTO {

	String getKey();

	void setKey(String key);

	String getValue();

	void setValue(String value);
}
