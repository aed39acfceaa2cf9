/*
 * Holds a work item id, scheduled start and end Timestamps, and the snapshot string;
 * CompareSnapshotDTO and WorkItemScheduleListDTO hold lists of it.
 */
package com.ibm.team.apt.internal.common.rest.snapshot.dto;

import java.sql.Timestamp;

/**
 * The schedule of a work item in a snapshot.
 */
public interface WorkItemScheduleDTO {

	String getItemId();

	void setItemId(String itemId);

	Timestamp getScheduledStart();

	void setScheduledStart(Timestamp scheduledStart);

	Timestamp getScheduledEnd();

	void setScheduledEnd(Timestamp scheduledEnd);

	String getSnapshot();

	void setSnapshot(String snapshot);
}
