/*
 * A read-only view of a configuration element, so providers and factories treat process elements
 * and parsed XML the same way.
 */
package com.ibm.team.apt.internal.common.process;

/**
 * One element of the planning configuration: its name, its attributes and its child elements, as
 * the process configuration, the built-in definitions or a stored plan mode give it.
 */
public interface INode
{
	String getName();

	/**
	 * The attribute's value, or null when the element has none.
	 */
	String getAttribute(String name);

	INode[] getChildren();
}
