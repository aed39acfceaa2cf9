/*
 * A UI item for a release: its project area as a string, a creation timestamp, and flags for
 * archived and filtered.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.sql.Timestamp;

/**
 * A release (deliverable).
 */
public interface DeliverableItemDTO extends UIItemDTO {

	String getProjectArea();

	void setProjectArea(String projectArea);

	Timestamp getCreationDate();

	void setCreationDate(Timestamp creationDate);

	boolean isArchived();

	void setArchived(boolean archived);

	boolean isFiltered();

	void setFiltered(boolean filtered);
}
