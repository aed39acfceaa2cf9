/*
 * A sort mode element; its description, implementation, deprecation and parameters all come from
 * StaticConfigurationElement.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;sortMode id name implementation&gt;</code> with parameters.
 */
public class SortModeDescription extends StaticConfigurationElement implements ISortModeDescription
{
	public SortModeDescription(INode node)
	{
		super(node);
	}
}
