// Stand-in for the links component's server library: finds links by type and end point, makes, saves and deletes links.
package com.ibm.team.links.service;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;

public interface ILinkServiceLibrary {

	/**
	 * The links of the given types (no non-empty id: any type) whose source is one of the source
	 * references or whose target is one of the target references (a null array leaves that end
	 * out). The item types (null: any) restrict the end that matched to items of those types;
	 * with ignoreComments false, the comments must be equal too.
	 */
	ILinkQueryPage findLinks(String[] linkTypeIds, boolean includeArchived, IReference[] sourceRefs, IItemType[] sourceItemTypes,
			boolean ignoreSourceComments, IReference[] targetRefs, IItemType[] targetItemTypes, boolean ignoreTargetComments)
			throws TeamRepositoryException;

	/** The links, of any type and not archived, one of whose ends is one of the references. */
	ILinkQueryPage findLinks(IItemReference[] refs) throws TeamRepositoryException;

	/** The links, of any type and not archived, whose source is the reference. */
	ILinkQueryPage findLinksBySource(IReference source) throws TeamRepositoryException;

	/** A new link, not yet saved; its ends are copies of the references that answer the link. */
	ILink createLink(String linkTypeId, IReference source, IReference target) throws TeamRepositoryException;

	void saveLinks(Collection<ILink> links) throws TeamRepositoryException;

	void deleteLinks(Collection<ILink> links) throws TeamRepositoryException;
}
