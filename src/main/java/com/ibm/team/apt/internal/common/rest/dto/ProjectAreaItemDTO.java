package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A project area.
 */
public interface ProjectAreaItemDTO extends ProcessAreaItemDTO {
}
