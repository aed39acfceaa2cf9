// Stand-in for the work item component's OSLC maker of a representation of a media type, declared in plugin.xml (see ResourceHandlerRegistry).
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.ContentType;

public interface IRepresentationHandler {

	IResourceRepresentation createResourceRepresentation(IResource resource, IResourceRequest request, ContentType contentType);
}
