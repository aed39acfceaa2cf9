/*
 * Reads a plan editor tab from its node; the priority is returned as the raw attribute text,
 * without parsing.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;editorTab id name implementation priority&gt;</code> with parameters.
 */
public class PlanEditorTabContribution extends StaticConfigurationElement implements IPlanEditorTabContribution
{
	public PlanEditorTabContribution(INode node)
	{
		super(node);
	}

	public String getPriority()
	{
		return attribute("priority"); //$NON-NLS-1$
	}
}
