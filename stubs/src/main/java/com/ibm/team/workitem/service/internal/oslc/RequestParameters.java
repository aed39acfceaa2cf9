// Stand-in for the work item component's OSLC parameters of a request: the OSLC version, the query parameters and the properties its body sets.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

public final class RequestParameters {

	public static final RequestParameters EMPTY = new RequestParameters(Version.OSLC_2_0, false, new HashMap<String, String[]>());

	private final Version fVersion;
	private final boolean fPut;
	private final Map<String, String[]> fQuery;
	private final Map<Property, List<IRequestParameter>> fProperties = new LinkedHashMap<Property, List<IRequestParameter>>();

	private RequestParameters(Version version, boolean put, Map<String, String[]> query) {
		fVersion = version;
		fPut = put;
		fQuery = query;
	}

	/**
	 * The parameters of a request whose body (null for none) is a JSON object. Its keys are
	 * <code>prefix:name</code> in the namespace context, or property URIs; an array value gives
	 * one parameter for each element, an object value parameters with child parameters.
	 */
	static RequestParameters create(Version version, boolean put, Map<String, String[]> query, JsonNode body, CustomNamespaceContext namespaces)
			throws BadRequestException {
		RequestParameters parameters = new RequestParameters(version, put, query);
		if (body == null) {
			return parameters;
		}
		if (!body.isObject()) {
			throw new BadRequestException("The body is no JSON object"); //$NON-NLS-1$
		}
		for (Iterator<Map.Entry<String, JsonNode>> fields = body.fields(); fields.hasNext();) {
			Map.Entry<String, JsonNode> field = fields.next();
			List<IRequestParameter> values = new ArrayList<IRequestParameter>();
			for (JsonNode value : field.getValue().isArray() ? field.getValue() : List.of(field.getValue())) {
				values.add(new Parameter(value.isObject() ? create(version, put, new HashMap<String, String[]>(), value, namespaces)
						: new RequestParameters(version, put, new HashMap<String, String[]>()), value.isValueNode() && !value.isNull() ? value.asText() : null));
			}
			parameters.fProperties.put(property(field.getKey(), namespaces), values);
		}
		return parameters;
	}

	private static Property property(String key, CustomNamespaceContext namespaces) throws BadRequestException {
		int hash = Math.max(key.lastIndexOf('#'), key.lastIndexOf('/'));
		if (key.contains("://") && hash >= 0) { //$NON-NLS-1$
			return new Property(key.substring(0, hash + 1), key.substring(hash + 1));
		}
		int colon = key.indexOf(':');
		String namespace = colon < 0 ? null : namespaces.getNamespaceURI(key.substring(0, colon));
		if (namespace == null) {
			throw new BadRequestException("Unknown property " + key); //$NON-NLS-1$
		}
		return new Property(namespace, key.substring(colon + 1));
	}

	public Version getOSLCVersion() {
		return fVersion;
	}

	/** The values the request gives the property; none when it does not name it. */
	public List<IRequestParameter> getParameters(Property property) {
		List<IRequestParameter> values = fProperties.get(property);
		return values == null ? new ArrayList<IRequestParameter>() : values;
	}

	/** The properties the request names. */
	public Collection<Property> getProperties() {
		return fProperties.keySet();
	}

	/** A PUT replaces the properties it leaves out too. */
	public boolean usePutSemantics() {
		return fPut;
	}

	/** The first value of a query parameter, or null. */
	String getQueryParameter(String name) {
		String[] values = fQuery.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	private static final class Parameter implements IRequestParameter {

		private final RequestParameters fChildren;
		private final String fValue;

		Parameter(RequestParameters children, String value) {
			fChildren = children;
			fValue = value;
		}

		public RequestParameters getChildParameters() {
			return fChildren;
		}

		public String getValue() {
			return fValue;
		}
	}
}
