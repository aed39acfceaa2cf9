// Stand-in for the process component's element of a process specification model: name, namespace, attributes, children, offsets.
package com.ibm.team.process.internal.common.model;

import com.ibm.team.process.common.IProcessConfigurationElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractElement implements IProcessConfigurationElement {

	protected String fName;
	protected String fNamespaceURI;
	protected final Map<String, String> fAttributes = new LinkedHashMap<String, String>();
	protected final List<AbstractElement> fChildren = new ArrayList<AbstractElement>();
	protected int fStartOffset = -1;
	protected int fEndOffset = -1;

	/** The local name, without a prefix. */
	public String getName() {
		return fName;
	}

	public String getAttribute(String name) {
		return fAttributes.get(name);
	}

	public IProcessConfigurationElement[] getChildren() {
		return fChildren.toArray(new IProcessConfigurationElement[fChildren.size()]);
	}

	/**
	 * The index of the element's '&lt;' in the text; -1 unless the model was built with
	 * {@link ElementBuilderDirectives#COMPUTE_ELEMENT_OFFSETS}.
	 */
	public int getStartOffset() {
		return fStartOffset;
	}

	/** The index just past the '&gt;' that ends the element; -1 like the start offset. */
	public int getEndOffset() {
		return fEndOffset;
	}
}
