// Stand-in for the work item component's OSLC registry of resource handlers (by id, type and path template) and representation handlers (by media type).
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.ContentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import standin.Oslc;
import standin.Server;

/**
 * The platform's handlers (see standin.Oslc) and those of plugin.xml:
 * <pre>
 * &lt;extension point="com.ibm.team.workitem.service.oslcResourceHandlers"&gt;
 *   &lt;resourceHandler id="..." type="plan" path="oslc/plans/{id}" class="..."/&gt;
 * &lt;/extension&gt;
 * &lt;extension point="com.ibm.team.workitem.service.oslcRepresentationHandlers"&gt;
 *   &lt;representationHandler contentType="text/html" [type="plan"] class="..."/&gt;
 * &lt;/extension&gt;
 * </pre>
 * A representation handler without a type serves resources of every type.
 */
public final class ResourceHandlerRegistry {

	public static final String RESOURCE_HANDLERS_POINT = "com.ibm.team.workitem.service.oslcResourceHandlers"; //$NON-NLS-1$
	public static final String REPRESENTATION_HANDLERS_POINT = "com.ibm.team.workitem.service.oslcRepresentationHandlers"; //$NON-NLS-1$

	private static ResourceHandlerRegistry fgInstance;

	private final Server fServer;
	private final List<Entry> fEntries = new ArrayList<Entry>();

	private static final class Entry {

		final String fId;
		final String fType;
		final VariablePath fPath;
		final IResourceHandler fHandler;

		Entry(String id, String type, VariablePath path, IResourceHandler handler) {
			fId = id;
			fType = type;
			fPath = path;
			fHandler = handler;
		}
	}

	private ResourceHandlerRegistry(Server server) {
		fServer = server;
	}

	/** The registry of the running server. */
	public static synchronized ResourceHandlerRegistry getInstance() {
		Server server = Server.current();
		if (fgInstance == null || fgInstance.fServer != server) {
			ResourceHandlerRegistry registry = new ResourceHandlerRegistry(server);
			Oslc.addBuiltInHandlers(registry);
			for (Element element : server.getExtensions(RESOURCE_HANDLERS_POINT)) {
				registry.register(element.getAttribute("id"), element.getAttribute("type"), element.getAttribute("path"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						Oslc.instance(element, IResourceHandler.class));
			}
			fgInstance = registry;
		}
		return fgInstance;
	}

	/** Adds a handler of the resources of a type, at the paths of a template. */
	public void register(String id, String type, String template, IResourceHandler handler) {
		fEntries.add(new Entry(id, type, new VariablePath(template), handler));
	}

	/** The resource that the first handler of the type which has one gives for the value, or null. */
	public IResource getResource(String type, Object value) {
		for (Entry entry : fEntries) {
			if (entry.fType.equals(type)) {
				IResource resource = entry.fHandler.getResourceFor(type, value);
				if (resource != null) {
					return resource;
				}
			}
		}
		return null;
	}

	/** The resource at the path (the same one within a request), or null when no template fits. */
	public IResource getResource(IPath path, RequestParameters parameters) {
		IResource resource = RequestCache.get(path.getPath());
		if (resource != null) {
			return resource;
		}
		for (Entry entry : fEntries) {
			Map<String, String> values = entry.fPath.match(path.getPath());
			if (values != null) {
				resource = entry.fHandler.getResource(new ResourceContext(path, entry.fPath.getVariablePath()));
				if (resource != null) {
					RequestCache.put(path.getPath(), resource);
				}
				return resource;
			}
		}
		return null;
	}

	/** The path template of the handler. */
	public VariablePath getPath(String handlerId) {
		for (Entry entry : fEntries) {
			if (entry.fId.equals(handlerId)) {
				return entry.fPath;
			}
		}
		throw new IllegalStateException("No resource handler " + handlerId); //$NON-NLS-1$
	}

	/** The handler of the media type for resources of the type, or null. */
	IRepresentationHandler getRepresentationHandler(String type, ContentType contentType) {
		for (Element element : fServer.getExtensions(REPRESENTATION_HANDLERS_POINT)) {
			String handlerType = element.getAttribute("type"); //$NON-NLS-1$
			if (contentType.equals(new ContentType(element.getAttribute("contentType"))) && (handlerType.isEmpty() || handlerType.equals(type))) { //$NON-NLS-1$
				return Oslc.instance(element, IRepresentationHandler.class);
			}
		}
		return null;
	}
}
