/*
 * Describes a plan type as a UI item with an id, a deprecation flag, the custom iteration
 * attribute, scheduler and default plan mode as strings, and lists of plan mode and plan check
 * strings.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A plan type.
 */
public interface PlanTypeDTO extends UIItemDTO {

	String getId();

	void setId(String id);

	boolean isDeprecated();

	void setDeprecated(boolean deprecated);

	String getCustomIterationAttribute();

	void setCustomIterationAttribute(String customIterationAttribute);

	String getScheduler();

	void setScheduler(String scheduler);

	String getDefaultPlanMode();

	void setDefaultPlanMode(String defaultPlanMode);

	/**
	 * Unlike the default plan mode, the lists of modes and checks have no setters.
	 */
	List<String> getPlanModes();

	List<String> getPlanChecks();
}
