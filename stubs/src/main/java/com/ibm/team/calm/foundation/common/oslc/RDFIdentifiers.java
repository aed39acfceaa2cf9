// Stand-in for the CALM foundation's RDF vocabulary.
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public final class RDFIdentifiers {

	public static final String NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$

	public static final Property TYPE = new Property(NAMESPACE, "type"); //$NON-NLS-1$

	private RDFIdentifiers() {
	}
}
