// Stand-in for the CALM foundation's prefixes of the namespaces of resource properties.
package com.ibm.team.calm.foundation.common;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CustomNamespaceContext {

	private final Map<String, String> fNamespaces;

	/** The namespace URIs by prefix. */
	public CustomNamespaceContext(Map<String, String> namespaces) {
		fNamespaces = new LinkedHashMap<String, String>(namespaces);
	}

	/** The namespace of the prefix, or null. */
	public String getNamespaceURI(String prefix) {
		return fNamespaces.get(prefix);
	}

	/** The prefix of the namespace, or null. */
	public String getPrefix(String namespaceURI) {
		for (Map.Entry<String, String> entry : fNamespaces.entrySet()) {
			if (entry.getValue().equals(namespaceURI)) {
				return entry.getKey();
			}
		}
		return null;
	}
}
