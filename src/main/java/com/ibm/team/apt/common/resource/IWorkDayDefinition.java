/*
 * Declares one working day of a work location, as IWorkLocationDefinition lists them.
 */
package com.ibm.team.apt.common.resource;

/**
 * One day of the week a contributor works: the working time in milliseconds, ending at the end
 * time (milliseconds after midnight).
 */
public interface IWorkDayDefinition {

	/** The days of the week, valued as the calendar numbers them (Sunday 1 to Saturday 7). */
	enum WeekDay {
		SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY;

		/**
		 * The value is ordinal() + 1, so the order of the constants must not change: MONDAY, the
		 * second, gives 2, as Calendar.MONDAY does.
		 */
		public int getValue() {
			return ordinal() + 1;
		}
	}

	WeekDay getDay();

	long getWorkingTime();

	long getEndTime();
}
