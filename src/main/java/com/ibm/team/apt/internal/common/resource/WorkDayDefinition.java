/*
 * A mutable holder of one week day with a working time and an end time, both long; the day is null
 * and both times are zero until they are set.
 */
package com.ibm.team.apt.internal.common.resource;

import com.ibm.team.apt.common.resource.IWorkDayDefinition;

/**
 * A work day that can be changed.
 */
public class WorkDayDefinition implements IWorkDayDefinition {

	private WeekDay fDay;
	private long fWorkingTime;
	private long fEndTime;

	public WeekDay getDay() {
		return fDay;
	}

	public void setDay(WeekDay day) {
		fDay = day;
	}

	public long getWorkingTime() {
		return fWorkingTime;
	}

	public void setWorkingTime(long workingTime) {
		fWorkingTime = workingTime;
	}

	public long getEndTime() {
		return fEndTime;
	}

	public void setEndTime(long endTime) {
		fEndTime = endTime;
	}
}
