// Stand-in for the work item component's OSLC attribute whose values are the other ends of the item's links of a link type.
package com.ibm.team.workitem.common.internal.oslc.mappings;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;

public class LinkAttributeDescriptor extends AttributeDescriptor {

	private final String fLinkTypeId;
	private final boolean fTarget;

	/** Target true: the values are the links' targets (the item is the source), else their sources. */
	public LinkAttributeDescriptor(String publicIdentifier, String referenceName, Property property, String linkTypeId, boolean target) {
		super(publicIdentifier, publicIdentifier, "link", referenceName, property); //$NON-NLS-1$
		fLinkTypeId = linkTypeId;
		fTarget = target;
	}

	/** The end point of the link type at which the values sit. */
	public IEndPointDescriptor getEndPoint() {
		ILinkType type = ILinkTypeRegistry.INSTANCE.getLinkType(fLinkTypeId);
		if (type == null) {
			throw new IllegalStateException("No link type " + fLinkTypeId); //$NON-NLS-1$
		}
		return fTarget ? type.getTargetEndPointDescriptor() : type.getSourceEndPointDescriptor();
	}
}
