// Stand-in for the team server's HTTP front: REST services, root services, web UI start data, work item save and presentation, process initialization, labels, item locations, OSLC resources, full text, feeds, project move, migration.
package standin;

import com.ibm.team.apt.internal.service.tools.WorkItemAttributeLabelDelegate;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IWebUIRedirectService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IWebUIInitializer;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

class Host extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** Namespace of the calendar entry in the root services document. */
	static final String CALENDAR_NAME_SPACE = "http://galbenia.net/xmlns/prod/jazz/calendar#"; //$NON-NLS-1$

	/**
	 * Jackson by default fails on an object with no serializable properties, while this mapper
	 * writes such an object as an empty JSON object.
	 */
	static final ObjectMapper MAPPER = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

	private final transient Server fServer;

	Host(Server server) {
		fServer = server;
	}

	/**
	 * HttpServlet's own service hands each HTTP method to doGet, doPost and the like, and answers
	 * a method with no handler with 405. This override instead takes every method through the
	 * routing below, so only the branches that test post are limited to POST.
	 */
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		if (!fServer.isStarted()) {
			sendError(response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, "The server is starting"); //$NON-NLS-1$
			return;
		}
		Server.beginRequest(request, basicUser(request));
		try {
			String path = request.getPathInfo();
			boolean post = request.getMethod().equals("POST"); //$NON-NLS-1$
			if (path.startsWith("/service/")) { //$NON-NLS-1$
				service(path.substring("/service/".length()), request, response); //$NON-NLS-1$
			} else if (path.equals("/rootservices")) { //$NON-NLS-1$
				rootServices(response);
			} else if (path.equals("/web/initialization")) { //$NON-NLS-1$
				webInitialization(response);
			} else if (path.equals("/workitem/save") && post) { //$NON-NLS-1$
				saveWorkItem(request, response);
			} else if (path.equals("/workitem/presentation")) { //$NON-NLS-1$
				Presentation.render(request, response);
			} else if (path.equals("/process/initialize") && post) { //$NON-NLS-1$
				initializeProjectArea(request, response);
			} else if (path.equals("/label")) { //$NON-NLS-1$
				label(request, response);
			} else if (path.startsWith("/item/")) { //$NON-NLS-1$
				item(request, response);
			} else if (path.startsWith("/oslc/")) { //$NON-NLS-1$
				Oslc.serveResource(request, response);
			} else if (path.equals("/ple/configuration")) { //$NON-NLS-1$
				Oslc.serveConfiguration(request, response);
			} else if (path.equals("/fulltext/search")) { //$NON-NLS-1$
				((FullText) fServer.getService(IFullTextService.class)).search(request, response);
			} else if (path.equals("/fulltext/update") && post) { //$NON-NLS-1$
				((FullText) fServer.getService(IFullTextService.class)).update(request, response);
			} else if (path.equals("/fulltext/rebuild") && post) { //$NON-NLS-1$
				((FullText) fServer.getService(IFullTextService.class)).rebuild(request, response);
			} else if (path.equals("/feed")) { //$NON-NLS-1$
				new Feeds().areaFeed(request, response);
			} else if (path.startsWith("/feed/")) { //$NON-NLS-1$
				new Feeds().queryFeed(path.substring("/feed/".length()), request, response); //$NON-NLS-1$
			} else if (path.equals("/projectmove") && post) { //$NON-NLS-1$
				((ProjectMove) fServer.getService(IProjectMoveHelperService.class)).move(request, response);
			} else if (path.equals("/migrate") && post) { //$NON-NLS-1$
				Migration.migrate(request, response);
			} else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		} finally {
			Server.endRequest();
		}
	}

	/**
	 * The user name of a basic authorization header; no password is checked.
	 */
	private static String basicUser(HttpServletRequest request) {
		String authorization = request.getHeader("Authorization"); //$NON-NLS-1$
		if (authorization == null || !authorization.startsWith("Basic ")) { //$NON-NLS-1$
			return null;
		}
		String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		int colon = credentials.indexOf(':');
		return colon < 0 ? credentials : credentials.substring(0, colon);
	}

	private void service(String path, HttpServletRequest request, HttpServletResponse response) throws IOException {
		int slash = path.indexOf('/');
		String name = slash < 0 ? path : path.substring(0, slash);
		String rest = slash < 0 ? "" : path.substring(slash + 1); //$NON-NLS-1$
		Object service = fServer.getService(name);
		if (service == null) {
			sendError(response, HttpServletResponse.SC_NOT_FOUND, "No service " + name); //$NON-NLS-1$
			return;
		}
		try {
			if (service instanceof TeamRawService) {
				Method method = method(service.getClass(), "perform_" + request.getMethod()); //$NON-NLS-1$
				if (method == null) {
					sendError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, request.getMethod());
					return;
				}
				method.invoke(service, rest, request, response);
				return;
			}
			String operation = request.getMethod().toLowerCase(Locale.ENGLISH) + (rest.isEmpty() ? "" : Character.toUpperCase(rest.charAt(0)) + rest.substring(1)); //$NON-NLS-1$
			Method method = method(Class.forName(name), operation);
			if (method == null) {
				sendError(response, HttpServletResponse.SC_NOT_FOUND, "No operation " + operation + " in " + name); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			Object[] arguments = new Object[method.getParameterCount()];
			if (arguments.length == 1) {
				arguments[0] = parameters(method.getParameterTypes()[0], request);
			}
			writeJSON(response, method.invoke(service, arguments));
		} catch (InvocationTargetException e) {
			sendError(response, e.getCause());
		} catch (IllegalArgumentException | ReflectiveOperationException e) {
			sendError(response, e);
		}
	}

	private static Method method(Class<?> type, String name) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Fills the public fields of a parameter wrapper from the request's parameters; a value that
	 * does not parse throws IllegalArgumentException.
	 */
	private static Object parameters(Class<?> type, HttpServletRequest request) throws ReflectiveOperationException {
		Object wrapper = type.getDeclaredConstructor().newInstance();
		for (Field field : type.getFields()) {
			String[] values = request.getParameterValues(field.getName());
			Class<?> fieldType = field.getType();
			if (values == null && fieldType.isArray()) {
				values = new String[0];
			}
			if (values == null || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			if (fieldType.isArray()) {
				Object array = Array.newInstance(fieldType.getComponentType(), values.length);
				for (int i = 0; i < values.length; i++) {
					Array.set(array, i, convert(fieldType.getComponentType(), values[i]));
				}
				field.set(wrapper, array);
			} else {
				field.set(wrapper, convert(fieldType, values[0]));
			}
		}
		return wrapper;
	}

	private static Object convert(Class<?> type, String value) {
		if (type == int.class || type == Integer.class) {
			return Integer.valueOf(value);
		}
		if (type == long.class || type == Long.class) {
			return Long.valueOf(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(value);
		}
		return value;
	}

	static void writeJSON(HttpServletResponse response, Object value) throws IOException {
		response.setContentType("application/json;charset=UTF-8"); //$NON-NLS-1$
		MAPPER.writeValue(response.getOutputStream(), value);
	}

	/**
	 * Bad parameters give 400, a missing item 404, a refused permission or licence 403, any other
	 * failure 500; the message is the body.
	 */
	static void sendError(HttpServletResponse response, Throwable e) throws IOException {
		int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		if (e instanceof IllegalArgumentException) {
			status = HttpServletResponse.SC_BAD_REQUEST;
		} else if (e instanceof ItemNotFoundException) {
			status = HttpServletResponse.SC_NOT_FOUND;
		} else if (e instanceof PermissionDeniedException || e instanceof LicenseNotGrantedException) {
			status = HttpServletResponse.SC_FORBIDDEN;
		} else if (!(e instanceof TeamRepositoryException)) {
			e.printStackTrace();
		}
		sendError(response, status, String.valueOf(e.getMessage()));
	}

	static void sendError(HttpServletResponse response, int status, String message) throws IOException {
		response.setStatus(status);
		response.setContentType("text/plain;charset=UTF-8"); //$NON-NLS-1$
		response.getWriter().print(message);
	}

	/**
	 * The root services document; it names the calendar's events service when the setting
	 * <code>calendar.events</code> gives its URI.
	 */
	private void rootServices(HttpServletResponse response) throws IOException {
		String events = fServer.setting("calendar.events", null); //$NON-NLS-1$
		// This document names only the calendar's events service, while the rootservices document
		// of a Jazz server also names its other services, such as its OSLC service provider
		// catalogs.
		StringBuilder document = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"); //$NON-NLS-1$
		document.append("<rdf:Description xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:cal=\"").append(CALENDAR_NAME_SPACE) //$NON-NLS-1$
			.append("\" rdf:about=\"").append(fServer.getURL()).append("rootservices\">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		if (events != null) {
			document.append("  <cal:events rdf:resource=\"").append(events.replace("&", "&amp;").replace("\"", "&quot;")).append("\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
		document.append("</rdf:Description>\n"); //$NON-NLS-1$
		response.setContentType("application/rdf+xml;charset=UTF-8"); //$NON-NLS-1$
		response.getWriter().print(document);
	}

	/**
	 * The work item save of the server: <code>id</code> names the work item by its number, every
	 * other parameter sets the attribute of that id (empty: no value). The advisors that the
	 * process configures run first; 409 and their problems when they stop the save, else the
	 * saved state.
	 */
	private void saveWorkItem(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			WorkItemServer server = (WorkItemServer) fServer.getService(IWorkItemServer.class);
			String id = request.getParameter("id"); //$NON-NLS-1$
			IWorkItem current = server.findWorkItem(Integer.parseInt(String.valueOf(id)));
			if (current == null) {
				throw new ItemNotFoundException("No work item " + id); //$NON-NLS-1$
			}
			IWorkItem workItem = (IWorkItem) current.getWorkingCopy();
			for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet()) {
				if (!parameter.getKey().equals("id")) { //$NON-NLS-1$
					IAttribute attribute = server.findAttribute(workItem.getProjectArea(), parameter.getKey(), null);
					if (attribute == null) {
						throw new IllegalArgumentException("No attribute " + parameter.getKey()); //$NON-NLS-1$
					}
					Object value = WorkItemServer.value(attribute, parameter.getValue()[0]);
					ItemType.of(workItem).set(parameter.getKey(), value instanceof Identifier ? value.toString() : value);
				}
			}
			Advice advice = server.save(workItem);
			if (advice.getProblems().isEmpty()) {
				writeJSON(response, json((IItem) advice.getResult()));
				return;
			}
			List<Map<String, Object>> problems = new ArrayList<Map<String, Object>>();
			for (Advice.Info info : advice.getProblems()) {
				Map<String, Object> problem = new LinkedHashMap<String, Object>();
				problem.put("summary", info.summary); //$NON-NLS-1$
				problem.put("description", info.description); //$NON-NLS-1$
				problem.put("advisor", info.type); //$NON-NLS-1$
				problem.put("attribute", info.data); //$NON-NLS-1$
				problems.add(problem);
			}
			response.setStatus(HttpServletResponse.SC_CONFLICT);
			writeJSON(response, Collections.singletonMap("problems", problems)); //$NON-NLS-1$
		} catch (TeamRepositoryException | RuntimeException e) {
			sendError(response, e);
		}
	}

	/** An item's state as JSON: its ids and properties, handles as item ids. */
	static Map<String, Object> json(IItem item) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("itemId", item.getItemId().getUuidValue()); //$NON-NLS-1$
		result.put("stateId", item.getStateId().getUuidValue()); //$NON-NLS-1$
		for (Map.Entry<String, Object> property : new TreeMap<String, Object>(ItemType.of(item).getProperties()).entrySet()) {
			Object value = property.getValue();
			result.put(property.getKey(), value instanceof IItemHandle ? ((IItemHandle) value).getItemId().getUuidValue() : value instanceof Date ? value.toString() : value);
		}
		return result;
	}

	/**
	 * What the server does when a project area is initialized: the registered project area
	 * initializers and the participants of the initialization run, then the area is saved as
	 * initialized. Answers the participants' reports; an area that is initialized already: 409.
	 */
	private void initializeProjectArea(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			ProcessServer process = (ProcessServer) fServer.getService(IProcessServerService.class);
			IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(uuid(request, "projectAreaId"), null); //$NON-NLS-1$
			if (((IProjectArea) fServer.repository().fetchItem(projectArea, null)).isInitialized()) {
				sendError(response, HttpServletResponse.SC_CONFLICT, "The project area is initialized already"); //$NON-NLS-1$
				return;
			}
			Advice advice = (Advice) process.initializeProjectArea(projectArea);
			List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
			for (Advice.ReportInfo info : advice.getReports()) {
				Map<String, Object> report = new LinkedHashMap<String, Object>();
				report.put("summary", info.summary); //$NON-NLS-1$
				report.put("description", info.description); //$NON-NLS-1$
				report.put("severity", info.severity); //$NON-NLS-1$
				reports.add(report);
			}
			writeJSON(response, Collections.singletonMap("reports", reports)); //$NON-NLS-1$
		} catch (TeamRepositoryException | RuntimeException e) {
			sendError(response, e);
		}
	}

	/** The UUID of a required parameter; a missing or malformed one is a bad request. */
	private static UUID uuid(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("Missing parameter " + name); //$NON-NLS-1$
		}
		return UUID.valueOf(value);
	}

	/**
	 * The label service: the text (of the kind the <code>hint</code> asks) and image URL of an
	 * item, <code>itemId</code> of the item type <code>type</code> (<code>namespace.name</code>),
	 * or of the value of a work item's attribute (<code>workItem</code> by its number,
	 * <code>attribute</code> by its id), through the label provider registered for it.
	 */
	private void label(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			Object element;
			if (request.getParameter("workItem") != null) { //$NON-NLS-1$
				WorkItemServer workItems = (WorkItemServer) fServer.getService(IWorkItemServer.class);
				IWorkItem workItem = workItems.findWorkItem(Integer.parseInt(request.getParameter("workItem"))); //$NON-NLS-1$
				if (workItem == null) {
					throw new ItemNotFoundException("No work item " + request.getParameter("workItem")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				IAttribute attribute = workItems.findAttribute(workItem.getProjectArea(), request.getParameter("attribute"), null); //$NON-NLS-1$
				if (attribute == null) {
					throw new IllegalArgumentException("No attribute " + request.getParameter("attribute")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				element = new WorkItemAttributeLabelDelegate(workItem, attribute);
			} else {
				String type = String.valueOf(request.getParameter("type")); //$NON-NLS-1$
				IItemType itemType = ItemType.find(type.substring(type.lastIndexOf('.') + 1), type.substring(0, Math.max(0, type.lastIndexOf('.'))));
				if (itemType == null) {
					throw new IllegalArgumentException("No item type " + type); //$NON-NLS-1$
				}
				element = fServer.repository().fetchItem(itemType.createItemHandle(uuid(request, "itemId"), null), null); //$NON-NLS-1$
			}
			String hint = request.getParameter("hint"); //$NON-NLS-1$
			LabelService labels = (LabelService) fServer.getService(IFoundationServerService.class);
			Map<String, Object> label = new LinkedHashMap<String, Object>();
			label.put("text", labels.getText(element, hint == null ? 0 : Integer.parseInt(hint))); //$NON-NLS-1$
			URL image = labels.getImageUrl(element);
			label.put("imageUrl", image == null ? null : image.toString()); //$NON-NLS-1$
			writeJSON(response, label);
		} catch (TeamRepositoryException | RuntimeException e) {
			sendError(response, e);
		}
	}

	/**
	 * An item's location, <code>/item/&lt;namespace&gt;/&lt;type&gt;/&lt;item id&gt;</code>: a
	 * browser (Accept text/html) is redirected to the web UI of the first redirect service that
	 * has one for the item; other clients get the item through the CRUD service of its namespace.
	 */
	private void item(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String accept = request.getHeader("Accept"); //$NON-NLS-1$
		if (accept == null || !accept.contains("text/html")) { //$NON-NLS-1$
			Oslc.serveItem(request, response);
			return;
		}
		try {
			Location location = Location.location(URI.create(request.getRequestURL().toString() + (request.getQueryString() == null ? "" : '?' + request.getQueryString()))); //$NON-NLS-1$
			for (IWebUIRedirectService redirect : fServer.getServices(IWebUIRedirectService.class)) {
				if (redirect.hasWebUI(location)) {
					response.sendRedirect(redirect.getWebUIURI(location).toString());
					return;
				}
			}
			sendError(response, HttpServletResponse.SC_NOT_FOUND, "No web UI for " + location); //$NON-NLS-1$
		} catch (TeamRepositoryException | RuntimeException e) {
			sendError(response, e);
		}
	}

	/**
	 * What the web UI's start asks: each initializer's data under the name of its class.
	 */
	private void webInitialization(HttpServletResponse response) throws IOException {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (IWebUIInitializer initializer : fServer.getServices(IWebUIInitializer.class)) {
			data.put(initializer.getClass().getName(), initializer.getInitializationData());
		}
		writeJSON(response, data);
	}
}
