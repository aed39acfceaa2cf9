/*
 * Reads a group mode for plan modes from its node; everything it offers comes from the static
 * element base, and its identity is its class and id.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;groupMode id name implementation&gt;</code> with parameters.
 */
public class GroupModeDescription extends StaticConfigurationElement implements IGroupModeDescription
{
	public GroupModeDescription(INode node)
	{
		super(node);
	}
}
