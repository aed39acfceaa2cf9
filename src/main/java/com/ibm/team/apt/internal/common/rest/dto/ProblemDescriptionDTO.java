/*
 * Holds a problem's id, short name and ProblemSeverity, each through a getter and setter pair.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * A problem that a plan check reports.
 */
public interface ProblemDescriptionDTO {

	String getId();

	void setId(String id);

	String getShortName();

	void setShortName(String shortName);

	ProblemSeverity getSeverity();

	void setSeverity(ProblemSeverity severity);
}
