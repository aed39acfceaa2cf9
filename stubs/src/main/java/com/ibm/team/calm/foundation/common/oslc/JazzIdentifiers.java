// Stand-in for the CALM foundation's vocabulary of change events of tracked resource sets.
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public final class JazzIdentifiers {

	public static final String TRS_NAMESPACE = "http://galbenia.net/ns/trs#"; //$NON-NLS-1$

	/** The resource that a change event is about. */
	public static final Property CHANGE_EVENT_PROPERTY_CHANGED = new Property(TRS_NAMESPACE, "changed"); //$NON-NLS-1$

	/** The position of a change event in the change log. */
	public static final Property CHANGE_EVENT_PROPERTY_ORDER = new Property(TRS_NAMESPACE, "order"); //$NON-NLS-1$

	private JazzIdentifiers() {
	}
}
