/*
 * Declares four long properties, a projection and three state counts, that EstimateRollUpDTO and
 * SizeRollUpDTO both inherit.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

/**
 * What the estimate and the size roll-ups of a snapshot member share: the projection and the counts
 * of new, in progress and resolved items.
 */
public interface RollUpDTO {

	long getProjection();

	void setProjection(long projection);

	long getNewCount();

	void setNewCount(long newCount);

	long getInProgressCount();

	void setInProgressCount(long inProgressCount);

	long getResolvedCount();

	void setResolvedCount(long resolvedCount);
}
