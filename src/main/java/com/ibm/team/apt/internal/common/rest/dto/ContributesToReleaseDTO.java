/*
 * A UI item that pairs an int work item id with the earliest contributes-to end date, which is
 * held as a long.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * The release a work item contributes to.
 */
public interface ContributesToReleaseDTO extends UIItemDTO {

	int getWorkItemId();

	void setWorkItemId(int workItemId);

	long getEarliestContributesToEndDate();

	void setEarliestContributesToEndDate(long earliestContributesToEndDate);
}
