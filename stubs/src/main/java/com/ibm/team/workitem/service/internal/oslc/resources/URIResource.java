// Stand-in for the work item component's OSLC resource that is only a reference to a URI.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.workitem.service.internal.oslc.IResource;

import java.net.URI;

public class URIResource implements IResource {

	private final URI fURI;

	public URIResource(URI uri) {
		fURI = uri;
	}

	public URI getURI() {
		return fURI;
	}
}
