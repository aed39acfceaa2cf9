/*
 * Declares an attribute definition that plans show and sort by, with the kind of value it has, its
 * query id, and read-only and internal flags.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * An attribute that plans show and sort by: the work item attribute it reads (its query id) or a
 * value an implementation computes.
 */
public interface IAttributeDefinitionDescriptor extends IPlanConfigurationElement
{
	/**
	 * The kind of value the attribute has.
	 */
	enum Type
	{
		/**
		 * AttributeDefinitionDescriptor maps the configured type name onto these constants by
		 * upper-casing it, so the constant names are the accepted spellings.
		 */
		STRING, HTML, NUMBER, BOOLEAN, DATE, DURATION, ITEM, ENUMERATION
	}

	Type getType();

	/**
	 * The id of the work item attribute that queries read for this attribute, or null.
	 */
	String getQueryId();

	boolean isReadOnly();

	boolean isInternal();
}
