package com.ibm.team.apt.internal.common.rest.resource.dto;

/**
 * A time zone.
 */
public interface TimeZoneDTO {
}
