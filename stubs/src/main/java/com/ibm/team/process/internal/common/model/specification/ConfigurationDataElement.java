// Stand-in for the process component's configuration-data element: one block of configuration of a process specification.
package com.ibm.team.process.internal.common.model.specification;

import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.internal.common.model.AbstractElement;

public class ConfigurationDataElement extends AbstractElement {

	public String getId() {
		return getAttribute("id"); //$NON-NLS-1$
	}

	/** The namespace in scope for the element (its own xmlns or an enclosing one), or null. */
	public String getNamespaceURI() {
		return fNamespaceURI;
	}

	/** The block's elements. */
	public IProcessConfigurationElement[] getElements() {
		return getChildren();
	}
}
