/*
 * Declares the progress figures shared by plan and work item progress DTOs: int counts of items,
 * and long done and left amounts for real time, work hours and complexity units.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * Progress: counts of open, closed and estimated items, time and complexity done and left.
 */
public interface ProgressInformationDTO {

	int getOpenCount();

	void setOpenCount(int openCount);

	int getCloseCount();

	void setCloseCount(int closeCount);

	int getEstimatedCount();

	void setEstimatedCount(int estimatedCount);

	long getRealTimeDone();

	void setRealTimeDone(long realTimeDone);

	long getRealTimeLeft();

	void setRealTimeLeft(long realTimeLeft);

	long getWorkHoursDone();

	void setWorkHoursDone(long workHoursDone);

	long getWorkHoursLeft();

	void setWorkHoursLeft(long workHoursLeft);

	long getComplexityUnitsDone();

	void setComplexityUnitsDone(long complexityUnitsDone);

	long getComplexityUnitsLeft();

	void setComplexityUnitsLeft(long complexityUnitsLeft);

	/**
	 * The count of items estimated in complexity units is kept apart from getEstimatedCount, and
	 * is an int like the other counts.
	 */
	int getComplexityUnitsEstimatedCount();

	void setComplexityUnitsEstimatedCount(int complexityUnitsEstimatedCount);
}
