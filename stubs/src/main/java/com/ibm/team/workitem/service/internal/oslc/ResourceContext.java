// Stand-in for the work item component's OSLC context of a resource: its path and the template the path fits.
package com.ibm.team.workitem.service.internal.oslc;

import java.util.Map;

public final class ResourceContext {

	private final IPath fPath;
	private final String fVariablePath;

	public ResourceContext(IPath path, String variablePath) {
		fPath = path;
		fVariablePath = variablePath;
	}

	public IPath getPath() {
		return fPath;
	}

	/** The value of a variable of the template in the path, or null. */
	public String getVariable(String name) {
		Map<String, String> values = new VariablePath(fVariablePath).match(fPath.getPath());
		return values == null ? null : values.get(name);
	}

	/** The context of the resource of an attribute, at path/name. */
	public ResourceContext createChildContext(String name) {
		final String path = fPath.getPath() + '/' + name;
		return new ResourceContext(() -> path, fVariablePath + '/' + name);
	}

	/** The resource at the longest shorter path that a resource handler serves, or null. */
	public IResource getParentResource() {
		String path = fPath.getPath();
		for (int slash = path.lastIndexOf('/'); slash > 0; slash = path.lastIndexOf('/', slash - 1)) {
			final String parent = path.substring(0, slash);
			IResource resource = ResourceHandlerRegistry.getInstance().getResource(() -> parent, RequestParameters.EMPTY);
			if (resource != null) {
				return resource;
			}
		}
		return null;
	}
}
