/*
 * Describes one allocation as a UI item: contributor, process area and timeline strings, an int
 * assignment, start and end Timestamps, and a flag marking a new item.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.sql.Timestamp;

/**
 * The assignment of a contributor to a process area in a timeline.
 */
public interface TeamAllocationDTO extends UIItemDTO {

	String getContributor();

	void setContributor(String contributor);

	String getProcessArea();

	void setProcessArea(String processArea);

	String getTimeLine();

	void setTimeLine(String timeLine);

	int getAssignment();

	void setAssignment(int assignment);

	Timestamp getStartDate();

	void setStartDate(Timestamp startDate);

	Timestamp getEndDate();

	void setEndDate(Timestamp endDate);

	/**
	 * The flag is read through getIsNewItem rather than an is-prefixed getter, so JavaBeans
	 * introspection names the property isNewItem.
	 */
	boolean getIsNewItem();

	void setIsNewItem(boolean isNewItem);
}
