/*
 * Carries a project area's estimate settings as two strings: the progress mode and the output
 * format.
 */
package com.ibm.team.apt.internal.common.rest.vsclient.dto;

/**
 * The estimate configuration of a project area.
 */
public interface ProjectConfigurationDTO {

	String getProgressMode();

	void setProgressMode(String progressMode);

	String getOutputFormat();

	void setOutputFormat(String outputFormat);
}
