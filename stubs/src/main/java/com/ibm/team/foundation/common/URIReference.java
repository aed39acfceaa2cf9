// Stand-in for the team platform's reference to a resource by URI, with a name, details and a type.
package com.ibm.team.foundation.common;

import java.net.URI;

public class URIReference {

	private final String fName;
	private final String fDetails;
	private final String fType;
	private final URI fURI;

	public URIReference(String name, String details, String type, URI uri) {
		fName = name;
		fDetails = details;
		fType = type;
		fURI = uri;
	}

	public String getName() {
		return fName;
	}

	public String getDetails() {
		return fDetails;
	}

	public String getType() {
		return fType;
	}

	public URI getURI() {
		return fURI;
	}
}
