/*
 * Declares a work location as read-only values. ResourcePlanningUtils.clone copies each of them,
 * so a new property needs copying there too.
 */
package com.ibm.team.apt.common.resource;

import java.util.List;

/**
 * Where a contributor or team works: the region (country, language, variant), the time zone
 * (its id, else the offset from UTC in milliseconds) and the definitions of the work days.
 * A location that is not customized is the default one; a universal one applies everywhere.
 */
public interface IWorkLocationDefinition {

	List<IWorkDayDefinition> getWorkDays();

	String getCountry();

	String getLanguage();

	String getVariant();

	String getTimeZone();

	int getZoneOffset();

	boolean isCustomized();

	boolean isUniversal();
}
