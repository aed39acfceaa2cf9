/*
 * Derives date ranges from allocations. validateDateRange spans all their dates, and
 * getDateRangeTEForAllocation fills an allocation's open dates from such a range. Both turn dates
 * into calendars of the default time zone and locale.
 */
package com.ibm.team.apt.common.resource;

import com.ibm.icu.util.Calendar;
import com.ibm.team.apt.common.expressions.DateRange;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.Date;

/**
 * Date ranges of allocations.
 */
public final class ResourcePlanningHelper {

	private ResourcePlanningHelper() {
	}

	/**
	 * The range from the earliest start to the latest end date of the allocations, or null when
	 * none has a date. An open start or end takes the other date of the same allocation.
	 *
	 * @throws TeamRepositoryException if an allocation ends before it starts
	 */
	public static DateRange validateDateRange(IWorkResourceDetails[] details) throws TeamRepositoryException {
		Date start = null;
		Date end = null;
		for (IWorkResourceDetails detail : details) {
			Date detailStart = detail.getStartDate();
			Date detailEnd = detail.getEndDate();
			if (detailStart != null && detailEnd != null && detailEnd.before(detailStart)) {
				throw new TeamRepositoryException(NLS.bind("The allocation ends on {0}, before it starts on {1}.", detailEnd, detailStart)); //$NON-NLS-1$
			}
			// Both dates feed both bounds, so an allocation with only one date still sets the end.
			// One allocation starting on day 3 with no end and another ending on day 1 with no
			// start give day 1 to day 3.
			for (Date date : new Date[] { detailStart, detailEnd }) {
				if (date != null) {
					start = start == null || date.before(start) ? date : start;
					end = end == null || date.after(end) ? date : end;
				}
			}
		}
		// An empty array, or allocations without any dates, gives null; end is never null when
		// start is set.
		return start == null ? null : new DateRange(calendar(start), calendar(end));
	}

	/**
	 * The range of the allocation: its own dates, an open start or end taken from the given range.
	 */
	public static DateRange getDateRangeTEForAllocation(DateRange range, IWorkResourceDetails detail) {
		// The given range is read only when a date is open, and its calendars are reused, not
		// copied, so the result shares them.
		Calendar start = detail.getStartDate() != null ? calendar(detail.getStartDate()) : range.getStart();
		Calendar end = detail.getEndDate() != null ? calendar(detail.getEndDate()) : range.getEnd();
		return new DateRange(start, end);
	}

	private static Calendar calendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
