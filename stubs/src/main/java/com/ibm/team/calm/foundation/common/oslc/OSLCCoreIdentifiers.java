// Stand-in for the CALM foundation's OSLC core vocabulary.
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public final class OSLCCoreIdentifiers {

	public static final String ACCESS_CONTEXT_NAMESPACE = "http://open-services.net/ns/core/acc#"; //$NON-NLS-1$

	/** The access context that guards a resource. */
	public static final Property PROPERTY_ACCESS_CONTEXT = new Property(ACCESS_CONTEXT_NAMESPACE, "accessContext"); //$NON-NLS-1$

	private OSLCCoreIdentifiers() {
	}
}
