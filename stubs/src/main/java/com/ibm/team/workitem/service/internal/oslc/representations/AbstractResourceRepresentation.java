// Stand-in for the work item component's OSLC base of representations of a resource in a media type, in UTF-8.
package com.ibm.team.workitem.service.internal.oslc.representations;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class AbstractResourceRepresentation implements IResourceRepresentation {

	private final IResource fResource;
	private final ContentType fContentType;
	private final String fBaseURL;

	protected AbstractResourceRepresentation(IResource resource, IResourceRequest request, ContentType contentType, String baseURL) {
		fResource = resource;
		fContentType = contentType;
		fBaseURL = baseURL.endsWith("/") ? baseURL : baseURL + '/'; //$NON-NLS-1$
	}

	public IResource getResource() {
		return fResource;
	}

	public ContentType getContentType() {
		return fContentType;
	}

	public Charset getCharset() {
		return StandardCharsets.UTF_8;
	}

	/** The URL of the resource, or null when it has none. */
	protected String getURL() {
		return fResource.getContext() == null ? null : fBaseURL + fResource.getContext().getPath().getPath();
	}

	/** The server's URL, ending in '/'. */
	protected String getBaseURL() {
		return fBaseURL;
	}
}
