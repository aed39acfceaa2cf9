// Stand-in for the work item component's OSLC attribute whose value is a property of the resource's item (or computed by the resource).
package com.ibm.team.workitem.common.internal.oslc.mappings;

import com.ibm.team.calm.foundation.common.Property;

public class EMFAttributeDescriptor extends AttributeDescriptor {

	public EMFAttributeDescriptor(String publicIdentifier, String internalIdentifier, String attributeType, Property property) {
		super(publicIdentifier, internalIdentifier, attributeType, publicIdentifier, property);
	}
}
