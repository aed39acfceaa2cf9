package com.ibm.team.apt.internal.common.rest.resource.dto;

/**
 * A region.
 */
public interface RegionDTO {
}
