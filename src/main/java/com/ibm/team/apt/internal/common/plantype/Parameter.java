/*
 * Holds a fixed key and value and serves both as a parameter and as a process property.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A parameter or property: a key and its value.
 */
final class Parameter implements IParameter, IProperty
{
	private final String fKey;
	private final String fValue;

	Parameter(String key, String value)
	{
		fKey = key;
		fValue = value;
	}

	public String getKey()
	{
		return fKey;
	}

	public String getValue()
	{
		return fValue;
	}

	@Override
	public String toString()
	{
		// For example, "width=120"; a null key or value prints as null.
		return fKey + '=' + fValue;
	}
}
