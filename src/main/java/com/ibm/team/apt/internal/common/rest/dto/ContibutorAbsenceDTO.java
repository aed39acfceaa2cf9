/*
 * A UI item for one absence; it names the contributor by a string, has timestamp start and end
 * dates, and has a whole-day flag whose accessors are getIsWholeDay and setIsWholeDay.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.sql.Timestamp;

/**
 * An absence of a contributor.
 */
public interface ContibutorAbsenceDTO extends UIItemDTO {

	String getContributor();

	void setContributor(String contributor);

	Timestamp getStartDate();

	void setStartDate(Timestamp startDate);

	Timestamp getEndDate();

	void setEndDate(Timestamp endDate);

	boolean getIsWholeDay();

	void setIsWholeDay(boolean isWholeDay);
}
