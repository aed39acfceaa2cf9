/*
 * Declares a named process nature whose properties are key-value pairs.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A named set of properties of the project's process.
 */
public interface IProcessNature extends IConfigurationElement
{
	String getName();

	IProperty[] getProperties();
}
