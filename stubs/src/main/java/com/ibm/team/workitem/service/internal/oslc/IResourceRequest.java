// Stand-in for the work item component's OSLC request of a resource.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.ContentType;

import java.util.List;

public interface IResourceRequest {

	/** The OSLC parameters: version, query parameters and the properties of the body. */
	RequestParameters getParameters() throws BadRequestException;

	/** The media types of the Accept header, in its order. */
	List<ContentType> getAcceptedContentTypes();

	String getHeader(String name);
}
