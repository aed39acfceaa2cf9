/*
 * Lists three severities and looks one up by its exact constant name.
 */
package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The severity of a problem that a plan check reports.
 */
public enum ProblemSeverity {

	ERROR, WARNING, INFO;

	/** The severity of the given name, or null. */
	public static ProblemSeverity get(String name) {
		// Matching uses equals on the constant name, so it is case-sensitive: "WARNING" finds
		// WARNING, while "warning" or null falls through to return null.
		for (ProblemSeverity severity : values()) {
			if (severity.name().equals(name)) {
				return severity;
			}
		}
		return null;
	}
}
