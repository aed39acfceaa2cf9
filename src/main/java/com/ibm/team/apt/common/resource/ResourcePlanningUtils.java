/*
 * Makes a separate copy of a work location: each work day is copied into a new WorkDayDefinition,
 * and every other property is copied through its setter.
 */
package com.ibm.team.apt.common.resource;

import com.ibm.team.apt.internal.common.resource.WorkDayDefinition;
import com.ibm.team.apt.internal.common.resource.WorkLocationDefinition;

/**
 * Utilities of resource planning.
 */
public final class ResourcePlanningUtils {

	private ResourcePlanningUtils() {
	}

	/** A copy of the work location, its work days copied too. */
	public static IWorkLocationDefinition clone(IWorkLocationDefinition definition) {
		WorkLocationDefinition copy = new WorkLocationDefinition();
		// A null list of days leaves the copy with the list a new WorkLocationDefinition starts
		// with; the days are appended to that list in source order.
		if (definition.getWorkDays() != null) {
			for (IWorkDayDefinition day : definition.getWorkDays()) {
				WorkDayDefinition dayCopy = new WorkDayDefinition();
				dayCopy.setDay(day.getDay());
				dayCopy.setWorkingTime(day.getWorkingTime());
				dayCopy.setEndTime(day.getEndTime());
				copy.getWorkDays().add(dayCopy);
			}
		}
		copy.setCountry(definition.getCountry());
		copy.setLanguage(definition.getLanguage());
		copy.setVariant(definition.getVariant());
		copy.setTimeZone(definition.getTimeZone());
		copy.setZoneOffset(definition.getZoneOffset());
		copy.setCustomized(definition.isCustomized());
		copy.setUniversal(definition.isUniversal());
		return copy;
	}
}
