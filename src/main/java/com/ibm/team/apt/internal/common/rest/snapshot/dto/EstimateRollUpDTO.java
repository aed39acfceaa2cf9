/*
 * Adds work, completed work and estimated count as longs, plus actual start and end Timestamps, to
 * the projection and state counts of RollUpDTO.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.sql.Timestamp;

/**
 * The estimates rolled up over a snapshot member.
 */
public interface EstimateRollUpDTO extends RollUpDTO {

	long getWork();

	void setWork(long work);

	long getWorkCompleted();

	void setWorkCompleted(long workCompleted);

	long getEstimatedCount();

	void setEstimatedCount(long estimatedCount);

	Timestamp getActualStart();

	void setActualStart(Timestamp actualStart);

	Timestamp getActualEnd();

	void setActualEnd(Timestamp actualEnd);
}
