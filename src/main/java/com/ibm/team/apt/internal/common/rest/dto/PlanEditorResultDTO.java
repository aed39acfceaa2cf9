package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The plan editor's configuration.
 */
public interface PlanEditorResultDTO {
}
