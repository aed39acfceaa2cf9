// Stand-in for the links component's end point of a link type: what it refers to, its name and icon.
package com.ibm.team.links.common.registry;

import com.ibm.team.repository.common.IItemType;

import java.net.URL;

public interface IEndPointDescriptor {

	/** The type of the items at this end, or null when the end is a URI. */
	IItemType getReferencedItemType();

	ILinkType getLinkType();

	String getDisplayName();

	/** The icon, or null. */
	URL getIcon();
}
