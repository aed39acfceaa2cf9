/*
 * Holds a region's id and display name as two string properties.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

/**
 * A region: its id (language, country and variant joined by '_') and name.
 */
public interface RegionDTO {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);
}
