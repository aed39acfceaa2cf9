// Stand-in for the process component's project-configuration element of a process specification.
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.internal.common.model.AbstractElement;

public class ProjectConfigurationElement extends AbstractElement {

	/** The data element, or null. */
	public DataElement getData() {
		for (AbstractElement child : fChildren) {
			if (child instanceof DataElement) {
				return (DataElement) child;
			}
		}
		return null;
	}
}
