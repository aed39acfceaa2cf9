/*
 * Declares a kind of plan and what its plans are offered: the plan modes and checks they run, an
 * optional scheduler, and which items they hold. The default plan mode is given as an id naming
 * one plan mode, not as the mode itself.
 */
package com.ibm.team.apt.internal.common.plantype;

import java.net.URI;

/**
 * A kind of plan: its icon, the plan modes and checks its plans offer, its scheduler and what
 * items its plans hold.
 */
public interface IPlanType extends IConfigurationElement
{
	/**
	 * Which items the plans of a plan type hold.
	 */
	interface IPlanItems
	{
		/**
		 * True when the plans hold the top-level items of a release and its child iterations.
		 */
		boolean isReleasePlan();
	}

	String getDescription();

	URI getIconURI();

	boolean isDeprecated();

	IPlanModeDescription[] getPlanModes();

	IPlanCheckDescription[] getPlanChecks();

	/**
	 * The scheduler, or null when the plan type names none.
	 */
	ISchedulerDescription getScheduler();

	/**
	 * The id of the work item attribute that holds the iteration of the plan's items, or null for
	 * the planned-for attribute.
	 */
	String getCustomIterationAttribute();

	/**
	 * The id of the plan mode a plan opens with.
	 */
	String getDefaultPlanMode();

	IPlanItems getPlanItems();
}
