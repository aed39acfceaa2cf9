package com.ibm.team.apt.internal.common.plantype;

/**
 * Which items a plan mode hides.
 */
public interface IFilterDescription extends IPlanConfigurationElement
{}
