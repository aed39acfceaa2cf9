// Stand-in for the CALM foundation's property of a resource: a name in a namespace.
package com.ibm.team.calm.foundation.common;

public final class Property {

	private final String fNamespace;
	private final String fName;

	public Property(String namespace, String name) {
		fNamespace = namespace;
		fName = name;
	}

	/** The namespace followed by the name. */
	public String getURI() {
		return fNamespace + fName;
	}

	/** <code>prefix:name</code> in the context; the URI when the namespace has no prefix there. */
	public String toString(CustomNamespaceContext context) {
		String prefix = context.getPrefix(fNamespace);
		return prefix == null ? getURI() : prefix + ':' + fName;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Property && ((Property) other).getURI().equals(getURI());
	}

	@Override
	public int hashCode() {
		return getURI().hashCode();
	}

	@Override
	public String toString() {
		return getURI();
	}
}
