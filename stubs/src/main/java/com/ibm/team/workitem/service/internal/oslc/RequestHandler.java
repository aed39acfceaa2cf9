// Stand-in for the work item component's OSLC answers to GET and PATCH of a resource: a registered representation of an accepted media type, else JSON.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.IResponseContent;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeRegistry;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.resources.CompositeResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ErrorResource;
import com.ibm.team.workitem.service.internal.oslc.resources.IItemServiceDescription;
import com.ibm.team.workitem.service.internal.oslc.resources.ILicenseProtectedResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ItemResource;
import com.ibm.team.workitem.service.internal.oslc.resources.LinkCollectionResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ServiceDescriptor;
import com.ibm.team.workitem.service.internal.oslc.resources.ServiceProviderResource;
import com.ibm.team.workitem.service.internal.oslc.resources.URIResource;

import java.io.IOException;
import java.net.URI;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import standin.Oslc;

/**
 * The JSON of a resource: <code>rdf:about</code> (its URL), <code>dcterms:title</code> and, for
 * a composite resource, each attribute of its type (only those of oslc.properties when given)
 * under <code>prefix:name</code> of its property. A value is plain; a URI, an item or a resource
 * with a URL of its own is <code>{"rdf:resource": url}</code>; a link attribute is a list of
 * those, with the comment as <code>dcterms:title</code>. A collection lists its members under
 * <code>rdfs:member</code> (item resources by reference, others in full). A resource that needs a
 * licence is rendered only when the licence is granted. A failure is
 * <code>{"oslc:statusCode", "oslc:message"}</code> with its HTTP status. Dates are ISO 8601 in the
 * server's time zone.
 */
public class RequestHandler {

	private static final String ABOUT = "rdf:about"; //$NON-NLS-1$
	private static final String RESOURCE = "rdf:resource"; //$NON-NLS-1$
	private static final String TITLE = "dcterms:title"; //$NON-NLS-1$

	private final String fBaseURL;

	/** The URL of the server, to which the resources' paths are relative. */
	public RequestHandler(String baseURL) {
		fBaseURL = baseURL.endsWith("/") ? baseURL : baseURL + '/'; //$NON-NLS-1$
	}

	public void handleGET(IResource resource, IResourceRequest request, HttpServletResponse response) throws IOException {
		try {
			if (resource instanceof ErrorResource) {
				writeError(response, ((ErrorResource) resource).getStatus(), ((ErrorResource) resource).getException());
				return;
			}
			checkLicense(resource);
			for (ContentType type : request.getAcceptedContentTypes()) {
				IRepresentationHandler handler = ResourceHandlerRegistry.getInstance().getRepresentationHandler(resource.getType(), type);
				if (handler != null) {
					render(handler.createResourceRepresentation(resource, request, type), response);
					return;
				}
			}
			String eTag = resource.getETag();
			if (eTag != null && eTag.equals(request.getHeader("If-None-Match"))) { //$NON-NLS-1$
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
			writeJSON(resource, request, response);
		} catch (Exception e) {
			writeError(response, ResourceUtils.getHttpStatus(e), e);
		}
	}

	/** Applies the request's properties and answers the changed resource; 412 when If-Match names another state. */
	public void handlePATCH(ItemResource<?> resource, IResourceRequest request, HttpServletResponse response) throws IOException {
		try {
			String expected = request.getHeader("If-Match"); //$NON-NLS-1$
			if (expected != null && !expected.equals("*") && !expected.equals(resource.getETag())) { //$NON-NLS-1$
				writeError(response, HttpServletResponse.SC_PRECONDITION_FAILED, new BadRequestException("The resource has another state than " + expected)); //$NON-NLS-1$
				return;
			}
			resource.update(request.getParameters(), true);
			writeJSON(resource, request, response);
		} catch (Exception e) {
			writeError(response, ResourceUtils.getHttpStatus(e), e);
		}
	}

	private static void render(IResourceRepresentation representation, HttpServletResponse response) throws Exception {
		IResponseContent content = representation.render();
		String eTag = representation.getETag();
		if (eTag != null) {
			response.setHeader("ETag", eTag); //$NON-NLS-1$
		}
		if (representation.getMaxAge() > 0) {
			response.setHeader("Cache-Control", "max-age=" + representation.getMaxAge()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Timestamp modified = representation.getLastModified();
		if (modified != null) {
			response.setDateHeader("Last-Modified", modified.getTime()); //$NON-NLS-1$
		}
		response.setContentType(content.getContentType().getValue() + ";charset=" + content.getCharset().name()); //$NON-NLS-1$
		content.write(response.getOutputStream());
	}

	private void writeJSON(IResource resource, IResourceRequest request, HttpServletResponse response) throws Exception {
		RequestParameters parameters = request.getParameters();
		Object json = json(resource, parameters, AttributeRegistry.getInstance().getNamespaceContext(resource.getType(), parameters.getOSLCVersion()));
		String eTag = resource.getETag();
		if (eTag != null) {
			response.setHeader("ETag", eTag); //$NON-NLS-1$
		}
		Oslc.writeJSON(response, json);
	}

	private static void writeError(HttpServletResponse response, int status, Throwable failure) throws IOException {
		if (status >= 500) {
			failure.printStackTrace();
		}
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("oslc:statusCode", String.valueOf(status)); //$NON-NLS-1$
		json.put("oslc:message", String.valueOf(failure.getMessage())); //$NON-NLS-1$
		response.setStatus(status);
		Oslc.writeJSON(response, json);
	}

	private static void checkLicense(IResource resource) throws Exception {
		if (resource instanceof ILicenseProtectedResource) {
			((ILicenseProtectedResource) resource).checkLicense();
		}
	}

	private String url(IResource resource) {
		return fBaseURL + resource.getContext().getPath().getPath();
	}

	private static Map<String, Object> reference(String url) {
		Map<String, Object> reference = new LinkedHashMap<String, Object>();
		reference.put(RESOURCE, url);
		return reference;
	}

	private Object json(IResource resource, RequestParameters parameters, CustomNamespaceContext namespaces) throws Exception {
		checkLicense(resource);
		if (resource instanceof CompositeResource.Value) {
			return value(((CompositeResource.Value) resource).getValue());
		}
		if (resource instanceof URIResource) {
			return reference(((URIResource) resource).getURI().toString());
		}
		if (resource instanceof LinkCollectionResource) {
			List<Object> links = new ArrayList<Object>();
			for (IReference link : ((LinkCollectionResource<?>) resource).getCurrentReferences()) {
				Map<String, Object> json = reference(link.isItemReference() ? Location.itemLocation(((IItemReference) link).getReferencedItem(), fBaseURL).toString()
						: link.createURI().toString());
				if (link.getComment() != null) {
					json.put(TITLE, link.getComment());
				}
				links.add(json);
			}
			return links;
		}
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		if (resource.getContext() != null) {
			json.put(ABOUT, url(resource));
		}
		String title = resource.getTitle();
		if (title != null) {
			json.put(TITLE, title);
		}
		if (resource instanceof ServiceProviderResource) {
			json.put("oslc:service", services((ServiceProviderResource) resource, parameters)); //$NON-NLS-1$
		}
		if (resource instanceof IPagedResource) {
			List<Object> members = new ArrayList<Object>();
			for (IResource member : ((IPagedResource) resource).getMembers()) {
				members.add(member instanceof ItemResource ? reference(url(member)) : json(member, parameters, namespaces));
			}
			json.put("rdfs:member", members); //$NON-NLS-1$
		}
		if (resource instanceof ICompositeResource) {
			attributes((ICompositeResource) resource, parameters, namespaces, json);
		}
		return json;
	}

	private void attributes(ICompositeResource resource, RequestParameters parameters, CustomNamespaceContext namespaces, Map<String, Object> json) throws Exception {
		Profile profile;
		try {
			profile = ResourceUtils.getProfile(parameters, namespaces);
		} catch (Profile.ProfileParseException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
		for (final IAttributeDescriptor attribute : AttributeRegistry.getInstance().getAttributes(resource.getType())) {
			Property property = attribute.getProperty(parameters.getOSLCVersion());
			if (profile.isEmpty() || profile.getProperties().contains(property)) {
				IResource child = resource.getChildResource(() -> attribute, parameters);
				json.put(property.toString(namespaces), child == null ? null
						: child.getContext() != null && !(child instanceof LinkCollectionResource) ? reference(url(child)) : json(child, parameters, namespaces));
			}
		}
	}

	private Object value(Object value) {
		if (value instanceof Date) {
			return OffsetDateTime.ofInstant(((Date) value).toInstant(), ZoneId.systemDefault()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		}
		if (value instanceof URI) {
			return reference(value.toString());
		}
		if (value instanceof IItemHandle) {
			return reference(Location.itemLocation((IItemHandle) value, fBaseURL).toString());
		}
		return value instanceof Number || value instanceof Boolean ? value : value.toString();
	}

	/** Each description: its domain, and its services by kind. */
	private List<Object> services(ServiceProviderResource resource, RequestParameters parameters) throws Exception {
		List<Object> services = new ArrayList<Object>();
		for (IItemServiceDescription description : resource.getServiceDescriptions()) {
			Map<String, Object> service = new LinkedHashMap<String, Object>();
			service.put("oslc:domain", description.getDomain()); //$NON-NLS-1$
			for (ServiceDescriptor descriptor : description.getServiceDescriptors(parameters.getOSLCVersion())) {
				Map<String, Object> json = new LinkedHashMap<String, Object>();
				json.put(TITLE, descriptor.getTitle());
				if (descriptor.getShortLabel() != null) {
					json.put("oslc:label", descriptor.getShortLabel()); //$NON-NLS-1$
				}
				json.put(descriptor.getType() == ServiceDescriptor.Type.HOME ? "oslc:url" : "oslc:dialog", URI.create(fBaseURL).resolve(descriptor.getURI()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
				json.put("oslc:resourceType", descriptor.getResourceTypes()); //$NON-NLS-1$
				if (descriptor.isDefault()) {
					json.put("oslc:usage", "http://open-services.net/ns/core#default"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (descriptor.getPreferredSize() != null) {
					json.put("oslc:hintWidth", descriptor.getPreferredSize().getWidth()); //$NON-NLS-1$
					json.put("oslc:hintHeight", descriptor.getPreferredSize().getHeight()); //$NON-NLS-1$
				}
				if (descriptor.getIcon() != null) {
					json.put("oslc:icon", descriptor.getIcon().toString()); //$NON-NLS-1$
				}
				String kind = descriptor.getType() == ServiceDescriptor.Type.HOME ? "oslc:home" //$NON-NLS-1$
						: descriptor.getType() == ServiceDescriptor.Type.CREATION_DIALOG ? "oslc:creationDialog" : "oslc:selectionDialog"; //$NON-NLS-1$ //$NON-NLS-2$
				@SuppressWarnings("unchecked")
				List<Object> entries = (List<Object>) service.computeIfAbsent(kind, k -> new ArrayList<Object>());
				entries.add(json);
			}
			services.add(service);
		}
		return services;
	}
}
