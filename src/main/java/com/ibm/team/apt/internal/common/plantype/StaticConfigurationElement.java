/*
 * Reads the description, implementation name and deprecation flag from the node on each call. The
 * parameter children are parsed once, in the constructor, and kept in a field that subclasses may
 * replace through setParametersInternal.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * A configuration element with a description, the name of its implementation, a deprecation flag
 * and <code>&lt;parameter key value/&gt;</code> children.
 */
public abstract class StaticConfigurationElement extends ConfigurationElement implements IStaticConfigurationElement
{
	private IParameter[] fParameters;

	protected StaticConfigurationElement(INode node)
	{
		super(node);
		// Filled only here; after construction, only setParametersInternal changes what
		// getParameters returns.
		fParameters = parameters(node);
	}

	public String getDescription()
	{
		return attribute("description"); //$NON-NLS-1$
	}

	public String getImplementationName()
	{
		return attribute("implementation"); //$NON-NLS-1$
	}

	public boolean isDeprecated()
	{
		return booleanAttribute("deprecated"); //$NON-NLS-1$
	}

	public IParameter[] getParameters()
	{
		return fParameters;
	}

	protected void setParametersInternal(IParameter[] parameters)
	{
		fParameters = parameters;
	}
}
