/*
 * A mutable work location: the locale as country, language and variant, a time zone id with an int
 * offset, the customized and universal flags, and the list of work days.
 */
package com.ibm.team.apt.internal.common.resource;

import com.ibm.team.apt.common.resource.IWorkDayDefinition;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A work location that can be changed: the region, the time zone and the work days.
 */
public class WorkLocationDefinition implements IWorkLocationDefinition {

	/**
	 * The list is final and owned by the object; getWorkDays returns this list itself, so changes
	 * made through the returned list change the location.
	 */
	private final List<IWorkDayDefinition> fWorkDays = new ArrayList<IWorkDayDefinition>();
	private String fCountry;
	private String fLanguage;
	private String fVariant;
	private String fTimeZone;
	private int fZoneOffset;
	private boolean fCustomized;
	private boolean fUniversal;

	public List<IWorkDayDefinition> getWorkDays() {
		return fWorkDays;
	}

	/**
	 * Replaces the content rather than the list, so a list handed out earlier by getWorkDays also
	 * shows the new days; the parameter takes the concrete WorkDayDefinition type although the
	 * list holds the interface. A null argument throws from addAll after the list has already been
	 * cleared.
	 */
	public void setWorkDays(List<WorkDayDefinition> workDays) {
		fWorkDays.clear();
		fWorkDays.addAll(workDays);
	}

	public String getCountry() {
		return fCountry;
	}

	public void setCountry(String country) {
		fCountry = country;
	}

	public String getLanguage() {
		return fLanguage;
	}

	public void setLanguage(String language) {
		fLanguage = language;
	}

	public String getVariant() {
		return fVariant;
	}

	public void setVariant(String variant) {
		fVariant = variant;
	}

	public String getTimeZone() {
		return fTimeZone;
	}

	public void setTimeZone(String timeZone) {
		fTimeZone = timeZone;
	}

	public int getZoneOffset() {
		return fZoneOffset;
	}

	public void setZoneOffset(int zoneOffset) {
		fZoneOffset = zoneOffset;
	}

	public boolean isCustomized() {
		return fCustomized;
	}

	public void setCustomized(boolean customized) {
		fCustomized = customized;
	}

	public boolean isUniversal() {
		return fUniversal;
	}

	public void setUniversal(boolean universal) {
		fUniversal = universal;
	}
}
