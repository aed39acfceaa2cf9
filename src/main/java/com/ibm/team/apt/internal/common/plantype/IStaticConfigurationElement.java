/*
 * Declares an element realized by a named implementation, with a description, a deprecation flag
 * and parameters for that implementation.
 */
package com.ibm.team.apt.internal.common.plantype;

/**
 * A configuration element that names the implementation that realizes it, with parameters for
 * that implementation.
 */
public interface IStaticConfigurationElement extends IConfigurationElement
{
	String getDescription();

	String getImplementationName();

	boolean isDeprecated();

	/**
	 * The parameters in their configured order; never null.
	 */
	IParameter[] getParameters();
}
