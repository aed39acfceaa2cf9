/*
 * Holds an int week day and two long amounts, working time and end time, for one day.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

/**
 * A work day: week day, working time and end time.
 */
public interface WorkDayDefinitionDTO {

	int getWeekDay();

	void setWeekDay(int weekDay);

	long getWorkingTime();

	void setWorkingTime(long workingTime);

	long getEndTime();

	void setEndTime(long endTime);
}
