/*
 * Declares one coloring rule of a plan mode; PlanModeDescription reads each one from a color
 * element.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A color that a plan mode gives the items an expression matches.
 */
public interface IColorizeDescription
{
	String getLabel();

	String getExpression();

	/**
	 * The color.
	 */
	String getValue();

	boolean isEnabled();

	int getPriority();
}
