/*
 * A view mode element whose parameters can be replaced after construction through the public
 * setParameters, unlike the other static elements.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;viewMode id name implementation&gt;</code> with parameters. Each element made is a
 * new one, so a plan mode may change the parameters of its view mode.
 */
public class ViewModeDescription extends StaticConfigurationElement implements IViewModeDescription
{
	public ViewModeDescription(INode node)
	{
		super(node);
	}

	public void setParameters(IParameter[] parameters)
	{
		setParametersInternal(parameters);
	}
}
