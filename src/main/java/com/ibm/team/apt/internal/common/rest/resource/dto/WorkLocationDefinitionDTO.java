/*
 * Holds locale parts (country, language, variant), a time zone id and int offset, and two flags
 * read through getIs-prefixed getters rather than is-prefixed ones.
 */
package com.ibm.team.apt.internal.common.rest.resource.dto;

/**
 * A work location: locale, time zone and offset.
 */
public interface WorkLocationDefinitionDTO {

	String getCountry();

	void setCountry(String country);

	String getLanguage();

	void setLanguage(String language);

	String getVariant();

	void setVariant(String variant);

	String getTimezone();

	void setTimezone(String timezone);

	int getZoneOffset();

	void setZoneOffset(int zoneOffset);

	boolean getIsCustomized();

	void setIsCustomized(boolean isCustomized);

	boolean getIsUniversal();

	void setIsUniversal(boolean isUniversal);
}
