package com.ibm.team.apt.internal.common.plantype;

/**
 * What a plan groups its items by.
 */
public interface IGroupModeDescription extends IPlanConfigurationElement
{}
