/*
 * Declares a column of a plan mode; PlanModeDescription builds each one from a column element and
 * the attribute that element names.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A column of a plan mode: the attribute it shows, its width and parameters.
 */
public interface IColumnDescriptor
{
	int getWidth();

	IAttributeDefinitionDescriptor getAttribute();

	IParameter[] getParameter();
}
