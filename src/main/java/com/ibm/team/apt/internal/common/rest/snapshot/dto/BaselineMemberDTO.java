/*
 * Records one snapshot member: item and state ids, scheduled start and end Timestamps, an int team
 * capacity, and one estimate and one size roll-up, each a RollUpDTO subtype.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.sql.Timestamp;

/**
 * A member of a snapshot: the item, the state it had, its schedule, its roll-ups and (for the
 * team) the team's capacity.
 */
public interface BaselineMemberDTO {

	String getItemId();

	void setItemId(String itemId);

	String getStateId();

	void setStateId(String stateId);

	Timestamp getScheduledStart();

	void setScheduledStart(Timestamp scheduledStart);

	Timestamp getScheduledEnd();

	void setScheduledEnd(Timestamp scheduledEnd);

	int getTeamCapacity();

	void setTeamCapacity(int teamCapacity);

	EstimateRollUpDTO getEstimateRollUp();

	void setEstimateRollUp(EstimateRollUpDTO estimateRollUp);

	SizeRollUpDTO getSizeRollUp();

	void setSizeRollUp(SizeRollUpDTO sizeRollUp);
}
