/*
 * A UI item for an iteration: start and end timestamps, flags for archived, has-deliverable,
 * current and backlog, its timeline as a string, and its children as a list of strings with a
 * getter only.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.sql.Timestamp;
import java.util.List;

/**
 * An iteration.
 */
public interface IterationItemDTO extends UIItemDTO {

	Timestamp getStartDate();

	void setStartDate(Timestamp startDate);

	Timestamp getEndDate();

	void setEndDate(Timestamp endDate);

	boolean isArchived();

	void setArchived(boolean archived);

	boolean isHasDeliverable();

	void setHasDeliverable(boolean hasDeliverable);

	boolean isCurrent();

	void setCurrent(boolean current);

	boolean isBacklog();

	void setBacklog(boolean backlog);

	String getTimeline();

	void setTimeline(String timeline);

	List<String> getChildren();
}
