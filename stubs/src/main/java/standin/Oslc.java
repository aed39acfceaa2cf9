// Stand-in for the team server's OSLC and item URLs: resources by path, tracked resource sets, item CRUD services with entity tags, the configuration of links; the platform's own resource handlers.
package standin;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ICrudSerializer;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.IItemETagProvider;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.ICompositeResource;
import com.ibm.team.workitem.service.internal.oslc.IPagedResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.RequestCache;
import com.ibm.team.workitem.service.internal.oslc.RequestHandler;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.resources.ErrorResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ItemResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ServiceProviderResource;
import com.ibm.team.workitem.service.internal.oslc.trs.resources.ITrackedResourceSetProvider;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

/**
 * The Host calls <code>serveResource</code> for paths under <code>/oslc/</code> and
 * <code>serveItem</code> for paths under <code>/item/</code>.
 * <ul>
 * <li><code>/oslc/&lt;path&gt;</code>: the resource of the registered template that fits the path
 * (ResourceHandlerRegistry); GET answers a representation of the first accepted media type that
 * has one, else JSON (RequestHandler); PATCH updates an item resource; DELETE deletes it (204).
 * The platform's own templates: <code>oslc/workitems/{id}</code>, <code>oslc/teamareas/{id}</code>,
 * <code>oslc/projectareas/{id}</code> and <code>oslc/contexts/{id}/services</code> (the service
 * provider of a project area); ids are item ids.</li>
 * <li><code>/oslc/trs/&lt;id&gt;</code>: the tracked resource set of the provider declared with that
 * id; <code>/base</code> its base, <code>/changelog</code> its change log (its change events
 * newest first, each rendered only under its licence).</li>
 * <li><code>/ple/configuration?item=&lt;item id&gt;&amp;linkType=&lt;link type id&gt;</code>: the
 * configuration that links of the type from the item take (the work item server asks the
 * registered deliverable resolvers), as a JSON string or null.</li>
 * <li><code>/item/&lt;namespace&gt;/&lt;type&gt;/&lt;id&gt;</code>: GET, HEAD, PATCH and DELETE of the
 * item through the CRUD service declared for the namespace, with the ETag of the ETag provider
 * declared for it; POST to <code>/item/&lt;namespace&gt;/&lt;type&gt;</code> creates an item (405
 * when the service makes none).</li>
 * </ul>
 * Declarations in plugin.xml:
 * <pre>
 * &lt;extension point="com.ibm.team.workitem.service.trackedResourceSetProviders"&gt;
 *   &lt;trackedResourceSetProvider id="plans" class="..."/&gt;
 * &lt;/extension&gt;
 * &lt;extension point="com.ibm.team.repository.service.crudServices"&gt;
 *   &lt;crudService namespace="..." class="..."/&gt;
 * &lt;/extension&gt;
 * &lt;extension point="com.ibm.team.repository.service.itemETagProviders"&gt;
 *   &lt;etagProvider namespace="..." class="..."/&gt;
 * &lt;/extension&gt;
 * </pre>
 */
public final class Oslc {

	public static final String TRS_POINT = "com.ibm.team.workitem.service.trackedResourceSetProviders"; //$NON-NLS-1$
	public static final String CRUD_POINT = "com.ibm.team.repository.service.crudServices"; //$NON-NLS-1$
	public static final String ETAG_POINT = "com.ibm.team.repository.service.itemETagProviders"; //$NON-NLS-1$

	private static final String TRS = "oslc/trs/"; //$NON-NLS-1$

	private Oslc() {
	}

	// --- for the platform's stand-ins

	/** The one instance of the class of an element of plugin.xml. */
	public static <T> T instance(Element element, Class<T> type) {
		return Extensions.instance(element, type);
	}

	/** An item's state as JSON: its ids and properties, handles as item ids. */
	public static Map<String, Object> json(IItem item) {
		return Host.json(item);
	}

	public static void writeJSON(HttpServletResponse response, Object value) throws IOException {
		Host.writeJSON(response, value);
	}

	/** The failure's status (as the Host gives it) and message. */
	public static void sendError(HttpServletResponse response, Throwable failure) throws IOException {
		Host.sendError(response, failure);
	}

	public static void sendError(HttpServletResponse response, int status, String message) throws IOException {
		Host.sendError(response, status, message);
	}

	/** Registers the platform's resource handlers. */
	public static void addBuiltInHandlers(ResourceHandlerRegistry registry) {
		registry.register(ItemHandler.WORK_ITEM, "workItem", "oslc/workitems/{id}", new ItemHandler(ItemHandler.WORK_ITEM, "workItem", IWorkItem.ITEM_TYPE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		registry.register(ItemHandler.TEAM_AREA, "teamArea", "oslc/teamareas/{id}", new ItemHandler(ItemHandler.TEAM_AREA, "teamArea", ITeamArea.ITEM_TYPE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		registry.register(ItemHandler.PROJECT_AREA, "projectArea", "oslc/projectareas/{id}", new ItemHandler(ItemHandler.PROJECT_AREA, "projectArea", IProjectArea.ITEM_TYPE)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		registry.register("com.ibm.team.workitem.resourceHandler.serviceProvider", "serviceProvider", ServiceProviderResource.PATH, new IResourceHandler() { //$NON-NLS-1$ //$NON-NLS-2$
			public IResource getResource(ResourceContext context) {
				return new ServiceProviderResource(context, Server.current().getService(IRepositoryItemService.class));
			}

			public IResource getResourceFor(String type, Object value) {
				return value instanceof IProjectAreaHandle ? ResourceHandlerRegistry.getInstance().getResource(ServiceProviderResource.createPath((IProjectAreaHandle) value), RequestParameters.EMPTY) : null;
			}
		});
	}

	// --- /oslc/

	public static void serveResource(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo().substring(1);
		ResourceRequest resourceRequest = new ResourceRequest(request);
		RequestHandler handler = new RequestHandler(Server.current().getURL());
		RequestCache.clearCache();
		try {
			if (path.startsWith(TRS) && path.indexOf('/', TRS.length()) < 0 && Extensions.find(TRS_POINT, "id", path.substring(TRS.length())) != null) { //$NON-NLS-1$
				writeTrackedResourceSet(path, response);
				return;
			}
			RequestParameters parameters = resourceRequest.getParameters();
			IResource resource = path.startsWith(TRS) ? trackedResource(path, parameters) : ResourceHandlerRegistry.getInstance().getResource(() -> path, parameters);
			if (resource == null) {
				throw new ItemNotFoundException("No resource at " + path); //$NON-NLS-1$
			}
			switch (request.getMethod()) {
			case "GET": //$NON-NLS-1$
			case "HEAD": //$NON-NLS-1$
				handler.handleGET(resource, resourceRequest, response);
				break;
			case "PATCH": //$NON-NLS-1$
				if (!(resource instanceof ItemResource)) {
					throw new UnsupportedOperationException("The resource at " + path + " cannot be changed"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				handler.handlePATCH((ItemResource<?>) resource, resourceRequest, response);
				break;
			case "DELETE": //$NON-NLS-1$
				resource.delete();
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
				break;
			default:
				throw new UnsupportedOperationException(request.getMethod());
			}
		} catch (Exception e) {
			handler.handleGET(new ErrorResource(e, null), resourceRequest, response);
		} finally {
			RequestCache.clearCache();
		}
	}

	/** The tracked resource set's document: the URLs of its base and change log. */
	private static void writeTrackedResourceSet(String path, HttpServletResponse response) throws IOException {
		String url = Server.current().getURL() + path;
		Map<String, Object> set = new LinkedHashMap<String, Object>();
		set.put("rdf:about", url); //$NON-NLS-1$
		set.put("trs:base", Map.of("rdf:resource", url + "/base")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		set.put("trs:changeLog", Map.of("rdf:resource", url + "/changelog")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Host.writeJSON(response, set);
	}

	/** The base or the change log of a tracked resource set, or null. */
	private static IResource trackedResource(String path, RequestParameters parameters) {
		String[] segments = path.substring(TRS.length()).split("/"); //$NON-NLS-1$
		Element declaration = Extensions.find(TRS_POINT, "id", segments[0]); //$NON-NLS-1$
		if (declaration == null || segments.length != 2) {
			return null;
		}
		ITrackedResourceSetProvider provider = Extensions.instance(declaration, ITrackedResourceSetProvider.class);
		ResourceContext context = new ResourceContext(() -> path, path);
		if (segments[1].equals("base")) { //$NON-NLS-1$
			return provider.getBase(context, parameters);
		}
		return segments[1].equals("changelog") ? new ChangeLog(context, provider) : null; //$NON-NLS-1$
	}

	/** The change events of the provider's categories, newest first, as its change resources. */
	private static final class ChangeLog implements IPagedResource {

		private final ResourceContext fContext;
		private final ITrackedResourceSetProvider fProvider;

		ChangeLog(ResourceContext context, ITrackedResourceSetProvider provider) {
			fContext = context;
			fProvider = provider;
		}

		public List<IResource> getMembers() {
			List<IChangeEvent> events = new ArrayList<IChangeEvent>();
			for (IItem item : Server.current().repository().items(IChangeEvent.ITEM_TYPE)) {
				IChangeEvent event = (IChangeEvent) item;
				if (fProvider.getChangeCategories().contains(event.getCategory())) {
					events.add(event);
				}
			}
			events.sort((a, b) -> b.getTime().compareTo(a.getTime()));
			List<IResource> members = new ArrayList<IResource>();
			for (IChangeEvent event : events) {
				members.add(fProvider.getChangeResource(event));
			}
			return members;
		}

		public ResourceContext getContext() {
			return fContext;
		}
	}

	// --- /ple/configuration

	/**
	 * The work item server's configuration for links of a type from an item (by item id), which
	 * the deliverable resolvers give: a JSON string, or null.
	 */
	public static void serveConfiguration(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String item = request.getParameter("item"); //$NON-NLS-1$
		String linkType = request.getParameter("linkType"); //$NON-NLS-1$
		if (item == null || linkType == null) {
			Host.sendError(response, HttpServletResponse.SC_BAD_REQUEST, "item and linkType are needed"); //$NON-NLS-1$
			return;
		}
		try {
			Host.writeJSON(response, Server.current().getService(IWorkItemServer.class).getConfigurationManagementUriByLinkType(null, item, linkType));
		} catch (TeamRepositoryException | RuntimeException e) {
			Host.sendError(response, e);
		}
	}

	// --- /item/

	public static void serveItem(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo().substring(1);
		String[] segments = path.split("/"); //$NON-NLS-1$
		Element declaration = segments.length < 3 ? null : Extensions.find(CRUD_POINT, "namespace", segments[1]); //$NON-NLS-1$
		IItemType type = segments.length < 3 ? null : IItemType.IRegistry.INSTANCE.getItemType(segments[2], segments[1]);
		if (declaration == null || type == null || segments.length > 4) {
			Host.sendError(response, HttpServletResponse.SC_NOT_FOUND, "No item service at " + path); //$NON-NLS-1$
			return;
		}
		ICrudService service = Extensions.instance(declaration, ICrudService.class);
		ICrudSerializer serializer = service.getSerializer();
		Map<String, String[]> arguments = request.getParameterMap();
		try {
			if (segments.length == 3) {
				if (!request.getMethod().equals("POST")) { //$NON-NLS-1$
					throw new UnsupportedOperationException(request.getMethod());
				}
				IItem item = service.getDeserializer().deserializeNewItem(type, request, response);
				if (item == null) {
					throw new UnsupportedOperationException("Items of the type " + type + " cannot be created"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				IItem created = fetch(service.createItem(item, arguments));
				Location location = Location.itemLocation(created, Server.current().getURL());
				response.setStatus(HttpServletResponse.SC_CREATED);
				response.setHeader("Location", location.toString()); //$NON-NLS-1$
				serializer.serializeItem(request, response, location, created);
				return;
			}
			String query = request.getQueryString();
			Location location = Location.location(URI.create(Server.current().getURL() + path + (query == null ? "" : '?' + query))); //$NON-NLS-1$
			IItemHandle handle = service.getItemHandle(location);
			if (handle == null) {
				throw new ItemNotFoundException("No item at " + path); //$NON-NLS-1$
			}
			switch (request.getMethod()) {
			case "GET": //$NON-NLS-1$
			case "HEAD": //$NON-NLS-1$
				IItem item = fetch(handle);
				String eTag = eTag(segments[1], item);
				if (eTag != null) {
					response.setHeader("ETag", eTag); //$NON-NLS-1$
					if (eTag.equals(request.getHeader("If-None-Match"))) { //$NON-NLS-1$
						response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
						return;
					}
				}
				if (request.getMethod().equals("GET")) { //$NON-NLS-1$
					serializer.serializeItem(request, response, location, item);
				}
				break;
			case "PATCH": //$NON-NLS-1$
			case "PUT": //$NON-NLS-1$
				IItem workingCopy = service.getDeserializer().deserializeWorkingCopy(fetch(handle), request, response);
				if (workingCopy == null) {
					throw new UnsupportedOperationException("The item at " + path + " cannot be changed"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				serializer.serializeItem(request, response, location, fetch(service.updateItem(workingCopy, arguments)));
				break;
			case "DELETE": //$NON-NLS-1$
				service.deleteItem(handle, arguments);
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
				break;
			default:
				throw new UnsupportedOperationException(request.getMethod());
			}
		} catch (TeamRepositoryException | RuntimeException e) {
			serializer.serializeError(request, response, e, ResourceUtils.getHttpStatus(e));
		}
	}

	private static IItem fetch(IItemHandle handle) throws TeamRepositoryException {
		return Server.current().getService(IRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
	}

	/** The tag of the ETag provider declared for the namespace, or null. */
	private static String eTag(String namespace, IItem item) throws TeamRepositoryException {
		Element declaration = Extensions.find(ETAG_POINT, "namespace", namespace); //$NON-NLS-1$
		return declaration == null ? null : Extensions.instance(declaration, IItemETagProvider.class).getETag(item);
	}

	// --- the platform's resources of items

	/** The resources of the items of one type, at the template of the handler's id. */
	private static final class ItemHandler implements IResourceHandler {

		static final String WORK_ITEM = "com.ibm.team.workitem.resourceHandler.workItem"; //$NON-NLS-1$
		static final String TEAM_AREA = "com.ibm.team.process.resourceHandler.teamArea"; //$NON-NLS-1$
		static final String PROJECT_AREA = "com.ibm.team.process.resourceHandler.projectArea"; //$NON-NLS-1$

		private final String fId;
		private final String fType;
		private final IItemType fItemType;

		ItemHandler(String id, String type, IItemType itemType) {
			fId = id;
			fType = type;
			fItemType = itemType;
		}

		public IResource getResource(ResourceContext context) {
			return new PlainItemResource(context, fType, fItemType);
		}

		public IResource getResourceFor(String type, Object value) {
			if (value instanceof IItemHandle && ((IItemHandle) value).getItemType() == fItemType) {
				return getResource(ResourceUtils.createItemContext(fId, (IItemHandle) value));
			}
			return null;
		}
	}

	/** An item's resource: its name (or summary) as title, the attributes of its item type's properties. */
	private static final class PlainItemResource extends ItemResource<IAuditable> {

		PlainItemResource(ResourceContext context, String type, IItemType itemType) {
			super(context, null, itemType, type, Server.current().getService(IRepositoryItemService.class));
		}

		public String getTitle() throws TeamRepositoryException, BadRequestException {
			ItemType.Item item = ItemType.of(findItem());
			Object name = item.get("name"); //$NON-NLS-1$
			return String.valueOf(name != null ? name : item.get("summary")); //$NON-NLS-1$
		}

		@Override
		public ICompositeResource update(RequestParameters parameters, boolean store) {
			throw new UnsupportedOperationException("The resource of a " + getType() + " cannot be changed"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** The platform's items are not deleted through OSLC. */
		@Override
		public void delete() {
			throw new UnsupportedOperationException("A " + getType() + " cannot be deleted here"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
