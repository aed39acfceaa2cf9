/*
 * Adds size, sized count and completed size as longs, and a unit string, to the inherited
 * RollUpDTO properties.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * The sizes rolled up over a snapshot member.
 */
public interface SizeRollUpDTO extends RollUpDTO {

	long getSize();

	void setSize(long size);

	long getSizedCount();

	void setSizedCount(long sizedCount);

	long getSizeCompleted();

	void setSizeCompleted(long sizeCompleted);

	String getUnit();

	void setUnit(String unit);
}
