// Stand-in for the process component's configuration data of a project: one configuration-data element of the process specification.
package com.ibm.team.process.common;

public interface IProcessConfigurationData {

	/** The children of the configuration data element. */
	IProcessConfigurationElement[] getElements();
}
