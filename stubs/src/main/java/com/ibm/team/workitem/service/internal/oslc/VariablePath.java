// Stand-in for the work item component's OSLC path template, e.g. oslc/plans/{id}.
package com.ibm.team.workitem.service.internal.oslc;

import java.util.LinkedHashMap;
import java.util.Map;

public final class VariablePath {

	private final String fTemplate;

	public VariablePath(String template) {
		fTemplate = template;
	}

	public String getVariablePath() {
		return fTemplate;
	}

	/** The path with each {name} replaced by the value of name. */
	public IPath bind(Map<String, String> values) {
		String path = fTemplate;
		for (Map.Entry<String, String> value : values.entrySet()) {
			path = path.replace('{' + value.getKey() + '}', value.getValue());
		}
		final String bound = path;
		return () -> bound;
	}

	/** The values of the variables when the path fits the template, else null. */
	public Map<String, String> match(String path) {
		String[] templates = fTemplate.split("/"); //$NON-NLS-1$
		String[] segments = path.split("/"); //$NON-NLS-1$
		if (templates.length != segments.length) {
			return null;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (int i = 0; i < segments.length; i++) {
			if (templates[i].startsWith("{") && templates[i].endsWith("}") && !segments[i].isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
				values.put(templates[i].substring(1, templates[i].length() - 1), segments[i]);
			} else if (!templates[i].equals(segments[i])) {
				return null;
			}
		}
		return values;
	}
}
