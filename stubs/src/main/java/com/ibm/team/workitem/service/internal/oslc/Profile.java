// Stand-in for the work item component's OSLC selection of the properties to show (oslc.properties).
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.calm.foundation.common.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Profile {

	/** A selection that cannot be read. */
	public static class ProfileParseException extends Exception {

		private static final long serialVersionUID = 1L;

		public ProfileParseException(String message) {
			super(message);
		}
	}

	private final List<Property> fProperties;

	/** No properties: every property. */
	public Profile(Collection<Property> properties) {
		fProperties = new ArrayList<Property>(properties);
	}

	public boolean isEmpty() {
		return fProperties.isEmpty();
	}

	public Collection<Property> getProperties() {
		return fProperties;
	}
}
