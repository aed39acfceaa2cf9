/*
 * Holds two calendars and tests whether a date's day falls between theirs, comparing day numbers
 * instead of instants.
 */
package com.ibm.team.apt.common.expressions;

import com.ibm.icu.util.Calendar;

/**
 * A range of days, from the day of the start to the day of the end, both included.
 */
public class DateRange {

	private final Calendar fStart;
	private final Calendar fEnd;

	public DateRange(Calendar start, Calendar end) {
		fStart = start;
		fEnd = end;
	}

	public Calendar getStart() {
		return fStart;
	}

	public Calendar getEnd() {
		return fEnd;
	}

	/** Whether the day of the date lies in the range; the time of day does not count. */
	public boolean includes(Calendar date) {
		int day = day(date);
		return day(fStart) <= day && day <= day(fEnd);
	}

	private static int day(Calendar calendar) {
		// Y*10000 + M*100 + D orders like the calendar days because MONTH (January is 0) and
		// DAY_OF_MONTH stay below 100. Each calendar's own time zone decides which day it is on.
		return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
	}
}
