/*
 * Reads an attribute definition from its configuration node, with each getter reading one
 * attribute from the node when it is called.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.apt.internal.common.process.INode;

import java.util.Locale;

/**
 * <code>&lt;attributeDefinition id name type queryId readOnly internal implementation&gt;</code>;
 * the type is a {@link IAttributeDefinitionDescriptor.Type} name (any case), STRING when missing.
 */
public class AttributeDefinitionDescriptor extends StaticConfigurationElement implements IAttributeDefinitionDescriptor
{
	public AttributeDefinitionDescriptor(INode node)
	{
		super(node);
	}

	public Type getType()
	{
		String type = attribute("type"); //$NON-NLS-1$
		// A missing or empty type gives STRING. Otherwise the name is upper-cased with the English
		// locale, so "number" gives NUMBER whatever the default locale; a name that is no Type
		// makes valueOf throw IllegalArgumentException.
		return type == null || type.isEmpty() ? Type.STRING : Type.valueOf(type.toUpperCase(Locale.ENGLISH));
	}

	public String getQueryId()
	{
		return attribute("queryId"); //$NON-NLS-1$
	}

	public boolean isReadOnly()
	{
		// Both flags fall back to false when the attribute is missing, through booleanAttribute.
		return booleanAttribute("readOnly"); //$NON-NLS-1$
	}

	public boolean isInternal()
	{
		return booleanAttribute("internal"); //$NON-NLS-1$
	}
}
