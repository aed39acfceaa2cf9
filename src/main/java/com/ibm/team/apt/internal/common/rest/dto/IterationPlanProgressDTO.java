/*
 * Carries one plan's progress figures, inherited from ProgressInformationDTO, together with the
 * plan id, a flag for whether complexity is used, two implementation name strings and the
 * complexity attribute.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The progress of a plan.
 */
public interface IterationPlanProgressDTO extends ProgressInformationDTO {

	String getPlanId();

	void setPlanId(String planId);

	boolean isUseComplexity();

	void setUseComplexity(boolean useComplexity);

	String getLabelProviderImplementation();

	void setLabelProviderImplementation(String labelProviderImplementation);

	String getComputerImplementation();

	void setComputerImplementation(String computerImplementation);

	ComplexityAttributeDTO getComplexityAttribute();

	void setComplexityAttribute(ComplexityAttributeDTO complexityAttribute);
}
