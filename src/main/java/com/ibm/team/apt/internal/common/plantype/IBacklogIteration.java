package com.ibm.team.apt.internal.common.plantype;

/**
 * The backlog iteration of a timeline; its id is the timeline's id.
 */
public interface IBacklogIteration extends IConfigurationElement
{
	/**
	 * The iteration's path: the timeline's id and the ids of the iterations down to it, separated
	 * by '/'.
	 */
	String getPath();
}
