/*
 * Marks a Timespan as an absence; it adds nothing to Timespan but its type.
 */
package com.ibm.team.apt.internal.common;

import java.util.Date;

/**
 * Time a contributor is out of office (an absence), from its first to its last day.
 */
public class GenericOutOfOfficeTimeSpan extends Timespan {

	public GenericOutOfOfficeTimeSpan(Date start, Date end) {
		super(start, end);
	}
}
