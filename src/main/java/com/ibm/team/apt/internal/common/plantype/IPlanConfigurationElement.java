package com.ibm.team.apt.internal.common.plantype;

/**
 * An element that a plan mode or plan type is made of: attribute definitions, view, group and
 * sort modes, filters, plan checks and schedulers.
 */
public interface IPlanConfigurationElement extends IStaticConfigurationElement
{
}
