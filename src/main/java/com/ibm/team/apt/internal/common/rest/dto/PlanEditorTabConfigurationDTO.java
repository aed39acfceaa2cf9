/*
 * Adds an integer priority to the ConfigurationDTO that describes one editor tab.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A tab of the plan editor.
 */
public interface PlanEditorTabConfigurationDTO extends ConfigurationDTO {

	int getPriority();

	void setPriority(int priority);
}
