/*
 * A scheduler element; its description, implementation, deprecation and parameters all come from
 * StaticConfigurationElement.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;scheduler id name implementation&gt;</code> with parameters.
 */
public class SchedulerDescription extends StaticConfigurationElement implements ISchedulerDescription
{
	public SchedulerDescription(INode node)
	{
		super(node);
	}
}
