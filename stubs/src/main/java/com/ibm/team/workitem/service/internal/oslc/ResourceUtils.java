// Stand-in for the work item component's OSLC helpers: item contexts, profiles, HTTP statuses of failures, URIs under service aliases.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.StaleDataException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

public final class ResourceUtils {

	/** The query parameter that selects the properties to show. */
	public static final String PROPERTIES_PARAMETER = "oslc.properties"; //$NON-NLS-1$

	/** The query parameter that asks an item URL for the platform's own answer instead of the OSLC one. */
	public static final String AVOID_CLASH_PARAMETER = "avoidClash"; //$NON-NLS-1$

	private ResourceUtils() {
	}

	/** The context of the item's resource at the path template of the handler. */
	public static ResourceContext createItemContext(String handlerId, IItemHandle item) {
		VariablePath template = ResourceHandlerRegistry.getInstance().getPath(handlerId);
		IPath path = template.bind(Collections.singletonMap("id", item.getItemId().getUuidValue())); //$NON-NLS-1$
		return new ResourceContext(path, template.getVariablePath());
	}

	/** The properties of oslc.properties (prefix:name, comma separated; none or * for all). */
	public static Profile getProfile(RequestParameters parameters, CustomNamespaceContext namespaces) throws Profile.ProfileParseException {
		String value = parameters.getQueryParameter(PROPERTIES_PARAMETER);
		List<Property> properties = new ArrayList<Property>();
		if (value != null && !value.trim().equals("*")) { //$NON-NLS-1$
			for (String name : value.split(",")) { //$NON-NLS-1$
				int colon = name.indexOf(':');
				String namespace = colon < 0 ? null : namespaces.getNamespaceURI(name.substring(0, colon).trim());
				if (namespace == null) {
					throw new Profile.ProfileParseException("Unknown property in " + PROPERTIES_PARAMETER + ": " + name); //$NON-NLS-1$ //$NON-NLS-2$
				}
				properties.add(new Property(namespace, name.substring(colon + 1).trim()));
			}
		}
		return new Profile(properties);
	}

	public static boolean safeEquals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** Whether the request asks for the platform's own answer (the query parameter avoidClash=true). */
	public static boolean avoidClash(HttpServletRequest request) {
		return Boolean.parseBoolean(request.getParameter(AVOID_CLASH_PARAMETER));
	}

	/** The HTTP status of a failure. */
	public static int getHttpStatus(Throwable failure) {
		if (failure instanceof RequestFailedException && failure.getCause() != null) {
			return getHttpStatus(failure.getCause());
		}
		if (failure instanceof ItemNotFoundException) {
			return 404;
		}
		if (failure instanceof PermissionDeniedException || failure instanceof LicenseNotGrantedException) {
			return 403;
		}
		if (failure instanceof BadRequestException || failure instanceof IllegalArgumentException) {
			return 400;
		}
		if (failure instanceof UnacceptableMediaTypeException) {
			return 406;
		}
		if (failure instanceof StaleDataException) {
			return 409;
		}
		if (failure instanceof UnsupportedOperationException) {
			return 405;
		}
		return 500;
	}

	/** The relative URI under the alias of the repository URL: url/alias/relative. */
	public static URI createServiceAliasReference(String repositoryURL, String alias, URI relative) {
		String base = repositoryURL.endsWith("/") ? repositoryURL : repositoryURL + '/'; //$NON-NLS-1$
		String path = relative.toString();
		return URI.create(base + alias + '/' + (path.startsWith("/") ? path.substring(1) : path)); //$NON-NLS-1$
	}
}
