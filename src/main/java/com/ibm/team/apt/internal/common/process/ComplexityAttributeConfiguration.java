/*
 * Reads the complexity attribute's id, name and unit straight from the wrapped node on every call;
 * the unit falls back to the display name.
 */
package com.ibm.team.apt.internal.common.process;

import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;

/**
 * The attribute that holds the complexity of plan items (e.g. story points), from
 * <code>&lt;complexityAttribute attributeId name shortName/&gt;</code> of the configuration data
 * <code>com.ibm.team.apt.configuration.complexityAttribute</code>. The attribute id names the
 * planning attribute definition; when none is defined, one stands in for it (see
 * ReferenceAttributeProvider).
 */
public class ComplexityAttributeConfiguration implements IComplexityAttribute
{
	/**
	 * Nothing is copied out of the node, so each getter shows the node as it is now.
	 */
	private final INode fNode;

	public ComplexityAttributeConfiguration(INode node)
	{
		fNode = node;
	}

	public String getAttributeId()
	{
		return fNode.getAttribute("attributeId"); //$NON-NLS-1$
	}

	public String getDisplayName()
	{
		return fNode.getAttribute("name"); //$NON-NLS-1$
	}

	/**
	 * The unit shown after a complexity value, e.g. "pts".
	 */
	public String getShortDisplayName()
	{
		String shortName = fNode.getAttribute("shortName"); //$NON-NLS-1$
		// For example, name Story Points with no shortName shows Story Points after a value.
		return shortName != null ? shortName : getDisplayName();
	}
}
