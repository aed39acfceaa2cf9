// Stand-in for the work item component's OSLC request of a resource over HTTP; its body, if any, is a JSON object.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class ResourceRequest implements IResourceRequest {

	private final HttpServletRequest fRequest;
	private RequestParameters fParameters;

	public ResourceRequest(HttpServletRequest request) {
		fRequest = request;
	}

	public RequestParameters getParameters() throws BadRequestException {
		if (fParameters == null) {
			Version version = Version.fromHeader(fRequest.getHeader("OSLC-Core-Version")); //$NON-NLS-1$
			JsonNode body = null;
			String method = fRequest.getMethod();
			if (method.equals("PATCH") || method.equals("PUT") || method.equals("POST")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				try {
					body = new ObjectMapper().readTree(fRequest.getInputStream());
					body = body == null || body.isMissingNode() ? null : body;
				} catch (IOException e) {
					throw new BadRequestException(e.getMessage(), e);
				}
			}
			fParameters = RequestParameters.create(version, method.equals("PUT"), fRequest.getParameterMap(), body, //$NON-NLS-1$
					AttributeRegistry.getInstance().getNamespaceContext(null, version));
		}
		return fParameters;
	}

	public List<ContentType> getAcceptedContentTypes() {
		List<ContentType> types = new ArrayList<ContentType>();
		String accept = fRequest.getHeader("Accept"); //$NON-NLS-1$
		if (accept != null) {
			for (String type : accept.split(",")) { //$NON-NLS-1$
				int semicolon = type.indexOf(';');
				types.add(new ContentType((semicolon < 0 ? type : type.substring(0, semicolon)).trim()));
			}
		}
		return types;
	}

	public String getHeader(String name) {
		return fRequest.getHeader(name);
	}
}
