/*
 * Extends ConfigurationDTO with the list of problem descriptions a check can report, read through
 * a getter only.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * A plan check with the problems it can report.
 */
public interface PlanCheckDTO extends ConfigurationDTO {

	List<ProblemDescriptionDTO> getProblemDefinitions();
}
