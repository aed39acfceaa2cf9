/*
 * Declares a plan check; PlanCheckDescription builds its problems from the problem children of its
 * node.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A check that a plan of a plan type runs, with the problems it can report.
 */
public interface IPlanCheckDescription extends IPlanConfigurationElement
{
	IProblemDescription[] getProblemDefinitions();
}
