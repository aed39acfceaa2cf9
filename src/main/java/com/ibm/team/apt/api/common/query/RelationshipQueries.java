/*
 * Maps each plan relation to the text identifier that a plan search sends as its relationshipType
 * parameter.
 */
package com.ibm.team.apt.api.common.query;

/**
 * The relations a plan search can follow from a related item: plans of a team, of a team and
 * the teams below it, of a timeline (within a project area), of a contributor's teams, or plans
 * related to a plan.
 */
public enum RelationshipQueries {

	TEAM("team"), //$NON-NLS-1$
	TEAMHIERARCHY("teamHierarchy"), //$NON-NLS-1$
	DEVLINE("devLine"), //$NON-NLS-1$
	PROJECT_DEVLINE("projectDevLine"), //$NON-NLS-1$
	CONTRIBUTOR("contributor"), //$NON-NLS-1$
	PLAN("plan"); //$NON-NLS-1$

	/**
	 * The identifiers differ from the constant names (teamHierarchy against TEAMHIERARCHY), so
	 * code that builds the parameter must use getIdentifier, not name().
	 */
	private final String fIdentifier;

	private RelationshipQueries(String identifier) {
		fIdentifier = identifier;
	}

	/** The value of the <code>relationshipType</code> parameter. */
	public String getIdentifier() {
		return fIdentifier;
	}
}
