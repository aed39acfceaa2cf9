/*
 * Reads a backlog iteration from its node. The id, which is the timeline's, comes from the base
 * class; the path is the node's path attribute, read on each call.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;backlogIteration id="timeline id" path="timeline id/iteration id/..."/&gt;</code>.
 */
public class BacklogIteration extends ConfigurationElement implements IBacklogIteration
{
	public BacklogIteration(INode node)
	{
		super(node);
	}

	public String getPath()
	{
		return attribute("path"); //$NON-NLS-1$
	}
}
