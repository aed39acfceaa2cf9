/*
 * Computes a contributor's working time in a span from the work location's work days, the
 * contributor's allocations and booked out-of-office spans. calculateWorkingTime walks the span
 * day by day from midnight in the location's time zone; each work day that is not booked adds the
 * overlap of its working hours with the span, scaled by the allocation in percent. Booked spans
 * are added beforehand and kept for every later calculation; the location and the allocations are
 * fixed at construction.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Computes a contributor's working time in a span: on each work day of the work location, the
 * part of the working hours (which end at the day's end time) that lies in the span, times the
 * contributor's allocation that day, less the days booked out of office. Days are those of the
 * location's time zone.
 */
public class WorktimeScheduler {

	/**
	 * A day as a fixed 24 hours in milliseconds, used to find where a day ends.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final IWorkLocationDefinition fDefinition;
	private final IWorkResourceDetails[] fDetails;
	/**
	 * Only grows; every booked span counts in all later calculations.
	 */
	private final List<GenericOutOfOfficeTimeSpan> fBookedTimes = new ArrayList<GenericOutOfOfficeTimeSpan>();

	public WorktimeScheduler(IWorkLocationDefinition definition, IWorkResourceDetails[] details) {
		fDefinition = definition;
		fDetails = details;
	}

	public void addBookedTime(GenericOutOfOfficeTimeSpan timeSpan) {
		fBookedTimes.add(timeSpan);
	}

	/** The working time in the span, in milliseconds; 0 without a work location. */
	public long calculateWorkingTime(Timespan span) {
		// A missing location, work day list or span date gives 0 rather than an error.
		if (fDefinition == null || fDefinition.getWorkDays() == null || span.getStart() == null || span.getEnd() == null) {
			return 0;
		}
		Map<Integer, IWorkDayDefinition> workDays = new HashMap<Integer, IWorkDayDefinition>();
		for (IWorkDayDefinition day : fDefinition.getWorkDays()) {
			// Keyed by the day's value, which is looked up with Calendar.DAY_OF_WEEK below, so
			// both must use the same numbering; of two definitions for one day the later wins.
			workDays.put(Integer.valueOf(day.getDay().getValue()), day);
		}
		long start = span.getStart().getTime();
		long end = span.getEnd().getTime();
		// The walk starts at midnight, in the location's zone, of the day that holds the span
		// start, so a span starting at 14:00 still visits that day.
		Calendar day = Calendar.getInstance(timeZone());
		day.setTimeInMillis(start);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long total = 0;
		while (day.getTimeInMillis() < end) {
			long dayStart = day.getTimeInMillis();
			IWorkDayDefinition workDay = workDays.get(Integer.valueOf(day.get(Calendar.DAY_OF_WEEK)));
			if (workDay != null && workDay.getWorkingTime() > 0 && !isBooked(dayStart)) {
				// End time and working time are read as milliseconds after the day's midnight.
				// With an end time of 17:00 and 8 hours of work, the hours run 9:00 to 17:00; a
				// span starting at 12:00 takes 5 hours of that day.
				long workEnd = dayStart + workDay.getEndTime();
				long workStart = workEnd - workDay.getWorkingTime();
				long worked = Math.min(end, workEnd) - Math.max(start, workStart);
				// A day whose hours lie wholly outside the span gives a negative overlap and adds
				// nothing.
				if (worked > 0) {
					// The overlap is scaled by the percentage: 5 hours at 50 gives 2.5 hours, and
					// two covering allocations of 100 and 50 give 7.5 hours. Integer division
					// drops any fraction of a millisecond.
					total += worked * assignment(dayStart) / 100;
				}
			}
			// Adding a calendar day keeps midnight on days that are not 24 hours long in the zone.
			day.add(Calendar.DATE, 1);
		}
		return total;
	}

	private TimeZone timeZone() {
		String id = fDefinition.getTimeZone();
		// A named time zone wins; otherwise the location's zone offset in milliseconds makes a
		// fixed zone.
		return id != null ? TimeZone.getTimeZone(id) : new SimpleTimeZone(fDefinition.getZoneOffset(), "UTC"); //$NON-NLS-1$
	}

	/**
	 * The contributor's allocation on the day, in percent: the sum of the allocations that cover
	 * it. An allocation that is not customized and gives no share is the default, full time.
	 */
	private long assignment(long dayStart) {
		long assignment = 0;
		for (IWorkResourceDetails detail : fDetails) {
			if (covers(detail.getStartDate(), detail.getEndDate(), dayStart)) {
				// A customized allocation counts its own value, even 0; an uncustomized one counts
				// its value when positive, and 100 otherwise.
				assignment += detail.isCustomized() || detail.getAssignment() > 0 ? detail.getAssignment() : 100;
			}
		}
		return assignment;
	}

	private boolean isBooked(long dayStart) {
		for (GenericOutOfOfficeTimeSpan booked : fBookedTimes) {
			if (covers(booked.getStart(), booked.getEnd(), dayStart)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the dates (an open one reaching on) cover the day, its first and last days included. */
	private static boolean covers(Date start, Date end, long dayStart) {
		// The dates cover the day when the start lies before the day's end and the end is at or
		// after its midnight; e.g. a span ending at 00:00 of a day still covers that day.
		return (start == null || start.getTime() < dayStart + DAY) && (end == null || end.getTime() >= dayStart);
	}
}
