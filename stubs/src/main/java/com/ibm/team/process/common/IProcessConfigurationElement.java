// Stand-in for the process component's element of a process specification: name, attributes, children.
package com.ibm.team.process.common;

public interface IProcessConfigurationElement {

	String getName();

	/** The attribute's value, or null when the element has none. */
	String getAttribute(String name);

	IProcessConfigurationElement[] getChildren();
}
