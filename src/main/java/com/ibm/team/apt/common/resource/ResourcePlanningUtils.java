package com.ibm.team.apt.common.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utilities of resource planning.
 */
public final class ResourcePlanningUtils {

	private ResourcePlanningUtils() {
	}

	/** A copy of the work location, its work days copied too. */
	public static IWorkLocationDefinition clone(IWorkLocationDefinition definition) {
		return new WorkLocation(definition);
	}

	private static final class WorkLocation implements IWorkLocationDefinition {
		private final List<IWorkDayDefinition> fWorkDays = new ArrayList<IWorkDayDefinition>();
		private final String fCountry;
		private final String fLanguage;
		private final String fVariant;
		private final String fTimeZone;
		private final int fZoneOffset;
		private final boolean fCustomized;
		private final boolean fUniversal;

		WorkLocation(IWorkLocationDefinition definition) {
			if (definition.getWorkDays() != null) {
				for (IWorkDayDefinition day : definition.getWorkDays()) {
					fWorkDays.add(new WorkDay(day));
				}
			}
			fCountry = definition.getCountry();
			fLanguage = definition.getLanguage();
			fVariant = definition.getVariant();
			fTimeZone = definition.getTimeZone();
			fZoneOffset = definition.getZoneOffset();
			fCustomized = definition.isCustomized();
			fUniversal = definition.isUniversal();
		}

		public List<IWorkDayDefinition> getWorkDays() {
			return Collections.unmodifiableList(fWorkDays);
		}

		public String getCountry() {
			return fCountry;
		}

		public String getLanguage() {
			return fLanguage;
		}

		public String getVariant() {
			return fVariant;
		}

		public String getTimeZone() {
			return fTimeZone;
		}

		public int getZoneOffset() {
			return fZoneOffset;
		}

		public boolean isCustomized() {
			return fCustomized;
		}

		public boolean isUniversal() {
			return fUniversal;
		}
	}

	private static final class WorkDay implements IWorkDayDefinition {
		private final WeekDay fDay;
		private final long fWorkingTime;
		private final long fEndTime;

		WorkDay(IWorkDayDefinition day) {
			fDay = day.getDay();
			fWorkingTime = day.getWorkingTime();
			fEndTime = day.getEndTime();
		}

		public WeekDay getDay() {
			return fDay;
		}

		public long getWorkingTime() {
			return fWorkingTime;
		}

		public long getEndTime() {
			return fEndTime;
		}
	}
}
