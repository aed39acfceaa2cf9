// Stand-in for the work item component's OSLC attribute descriptors: what the declared ones share.
package com.ibm.team.workitem.common.internal.oslc.mappings;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.Version;

/**
 * Holds the identifiers, value type, reference name and property fixed at construction and hands
 * them back unchanged.
 */
abstract class AttributeDescriptor implements IAttributeDescriptor {

	private final String fPublicIdentifier;
	private final String fInternalIdentifier;
	private final String fAttributeType;
	private final String fReferenceName;
	private final Property fProperty;

	AttributeDescriptor(String publicIdentifier, String internalIdentifier, String attributeType, String referenceName, Property property) {
		fPublicIdentifier = publicIdentifier;
		fInternalIdentifier = internalIdentifier;
		fAttributeType = attributeType;
		fReferenceName = referenceName;
		fProperty = property;
	}

	public String getPublicIdentifier() {
		return fPublicIdentifier;
	}

	public String getInternalIdentifier() {
		return fInternalIdentifier;
	}

	public String getAttributeType() {
		return fAttributeType;
	}

	public String getReferenceName() {
		return fReferenceName;
	}

	/** The same property in every version. */
	public Property getProperty(Version version) {
		return fProperty;
	}
}
