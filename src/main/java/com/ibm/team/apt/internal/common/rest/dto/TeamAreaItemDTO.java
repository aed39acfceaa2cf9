package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A team area.
 */
public interface TeamAreaItemDTO extends ProcessAreaItemDTO {
}
