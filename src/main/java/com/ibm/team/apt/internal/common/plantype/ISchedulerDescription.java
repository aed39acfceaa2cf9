package com.ibm.team.apt.internal.common.plantype;

/**
 * What schedules the items of a plan of a plan type.
 */
public interface ISchedulerDescription extends IPlanConfigurationElement
{}
