/*
 * Holds a time zone's id and name as strings and its offset as an int, which in milliseconds
 * reaches about 24 days either way.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

/**
 * A time zone: its id, name and offset from UTC in milliseconds.
 */
public interface TimeZoneDTO {

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	int getOffset();

	void setOffset(int offset);
}
