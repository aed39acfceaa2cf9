package com.ibm.team.apt.internal.common.plantype;

/**
 * How a plan lays out its items (a list, a tree, a board), by the implementation named.
 */
public interface IViewModeDescription extends IPlanConfigurationElement
{
	/**
	 * Replaces the parameters of this view mode (of the plan mode that holds it).
	 */
	void setParameters(IParameter[] parameters);
}
