/*
 * Pairs one string key with a list of string values; the list has no setter.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * A key with the values it maps to.
 */
public interface MappingEntryDTO {

	String getKey();

	void setKey(String key);

	List<String> getValues();
}
