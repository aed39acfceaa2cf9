/*
 * Reads a filter for plan modes from its node; everything it offers comes from the static element
 * base, and its identity is its class and id.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;filter id name implementation&gt;</code> with parameters.
 */
public class FilterDescription extends StaticConfigurationElement implements IFilterDescription
{
	public FilterDescription(INode node)
	{
		super(node);
	}
}
