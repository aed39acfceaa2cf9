/*
 * Converts a Date to a Timestamp, keeping the millisecond value.
 */
package com.ibm.team.apt.internal.common.util;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Helpers for dates.
 */
public final class Dates {

	private Dates() {
	}

	/** The date as a timestamp; null stays null. */
	public static Timestamp toTimestamp(Date date) {
		// A Timestamp comes back as the same object; null passes through the cast.
		if (date == null || date instanceof Timestamp) {
			return (Timestamp) date;
		}
		return new Timestamp(date.getTime());
	}
}
