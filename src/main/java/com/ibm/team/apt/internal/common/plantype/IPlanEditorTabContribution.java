package com.ibm.team.apt.internal.common.plantype;

/**
 * A tab of the plan editor.
 */
public interface IPlanEditorTabContribution extends IStaticConfigurationElement
{
	/**
	 * The tab's place among the tabs, as the configuration gives it (a number in text).
	 */
	String getPriority();
}
