// Stand-in for the team platform's provider of the entity tags of the items of a namespace (declared in plugin.xml, see standin.Oslc).
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IItemETagProvider {

	/** The tag of the item's state, or null when the provider has none for it. */
	String getETag(IItem item) throws TeamRepositoryException;
}
