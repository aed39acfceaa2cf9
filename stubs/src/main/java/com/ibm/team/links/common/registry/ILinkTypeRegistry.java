// Stand-in for the links component's registry of link types, declared in plugin.xml (see standin.Links).
package com.ibm.team.links.common.registry;

import java.util.Collection;

public interface ILinkTypeRegistry {

	ILinkTypeRegistry INSTANCE = new standin.Links.Registry();

	Collection<ILinkType> allEntries();

	/** The link type of the id, or null. */
	ILinkType getLinkType(String linkTypeId);
}
