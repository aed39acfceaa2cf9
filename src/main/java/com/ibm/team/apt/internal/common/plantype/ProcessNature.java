/*
 * Gives a process nature's display name as its name, and builds its properties from the property
 * children anew on each getProperties call.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

/**
 * <code>&lt;processNature id name&gt;</code> with <code>&lt;property key value/&gt;</code>
 * children.
 */
public class ProcessNature extends ConfigurationElement implements IProcessNature
{
	public ProcessNature(INode node)
	{
		super(node);
	}

	public String getName()
	{
		return getDisplayName();
	}

	public IProperty[] getProperties()
	{
		return keyValues(node(), "property").toArray(new IProperty[0]); //$NON-NLS-1$
	}
}
