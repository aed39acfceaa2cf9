/*
 * Holds an absence's item id and summary as strings and its start and end dates as
 * java.sql.Timestamp values.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

import java.sql.Timestamp;

/**
 * An absence: its item id, summary and dates.
 */
public interface AbsenceDTO {

	String getItemId();

	void setItemId(String itemId);

	String getSummary();

	void setSummary(String summary);

	Timestamp getStartDate();

	void setStartDate(Timestamp startDate);

	Timestamp getEndDate();

	void setEndDate(Timestamp endDate);
}
