package com.ibm.team.apt.internal.common.plantype;

/**
 * What a plan sorts its items by.
 */
public interface ISortModeDescription extends IPlanConfigurationElement
{}
