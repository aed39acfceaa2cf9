/*
 * Holds the id and the two display names of a project area's complexity attribute as an immutable
 * value. The constructor stores them as given, nulls included.
 */
package com.ibm.team.apt.common;

/**
 * The attribute that holds the complexity of plan items (e.g. story points) in a project area.
 */
public class ComplexityAttribute
{
	private final String fAttributeId;
	private final String fDisplayName;
	private final String fShortDisplayName;

	public ComplexityAttribute(String attributeId, String displayName, String shortDisplayName)
	{
		fAttributeId = attributeId;
		fDisplayName = displayName;
		fShortDisplayName = shortDisplayName;
	}

	/**
	 * The id of the attribute.
	 */
	public String getAttributeId()
	{
		return fAttributeId;
	}

	public String getDisplayName()
	{
		return fDisplayName;
	}

	/**
	 * The unit shown after a value, e.g. "pts".
	 */
	public String getShortDisplayName()
	{
		return fShortDisplayName;
	}
}
