// Stand-in for the work item component's OSLC resource handler, declared in plugin.xml (see ResourceHandlerRegistry).
package com.ibm.team.workitem.service.internal.oslc;

public interface IResourceHandler {

	/** The resource at the context's path, or null. */
	IResource getResource(ResourceContext context);

	/** The resource of the type for the value (an item, a handle...), or null. */
	IResource getResourceFor(String type, Object value);
}
