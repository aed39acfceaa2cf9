/*
 * Declares a problem that a plan check reports, with an id, a short name and a severity.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A problem that a plan check reports.
 */
public interface IProblemDescription
{
	enum Severity
	{
		ERROR, WARNING, INFO
	}

	String getId();

	String getShortName();

	Severity getSeverity();
}
