// Stand-in for the links component's link: an item that connects a source reference to a target reference by a link type.
package com.ibm.team.links.common;

import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

public interface ILink extends IAuditable, ILinkHandle {

	IItemType ITEM_TYPE = ItemType.create("Link", "com.ibm.team.links", ILink.class, ILinkHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String getLinkTypeId();

	IReference getSourceRef();

	IReference getTargetRef();

	/** The registered type of the link, or null. */
	default ILinkType getLinkType() {
		return ILinkTypeRegistry.INSTANCE.getLinkType(getLinkTypeId());
	}

	/** The end point of the link type at which the reference (one of this link's ends) sits. */
	default IEndPointDescriptor getThisEndpointDescriptor(IReference reference) {
		ILinkType type = getLinkType();
		if (type == null) {
			return null;
		}
		boolean source = reference == getSourceRef() || (reference != getTargetRef() && reference.sameDetailsExcludingCommentAs(getSourceRef()));
		return source ? type.getSourceEndPointDescriptor() : type.getTargetEndPointDescriptor();
	}
}
