/*
 * Holds an immutable pair of start and end dates; either may be null, which WorktimeScheduler
 * answers with no working time.
 */
package com.ibm.team.apt.internal.common;

import java.util.Date;

/**
 * A span of time from a start to an end date.
 */
public class Timespan {

	private final Date fStart;
	private final Date fEnd;

	public Timespan(Date start, Date end) {
		fStart = start;
		fEnd = end;
	}

	public Date getStart() {
		return fStart;
	}

	public Date getEnd() {
		return fEnd;
	}
}
