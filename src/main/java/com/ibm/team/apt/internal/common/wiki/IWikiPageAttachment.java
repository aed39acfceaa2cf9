/*
 * Declares the item for a file attached to a wiki page: its creator, the owning page by handle,
 * the file name, a description and the stored content. Its item type uses the same namespace as
 * the wiki page's.
 */
package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * A file attached to a wiki page: its name, a description and the stored bytes.
 */
public interface IWikiPageAttachment extends IAuditable, IWikiPageAttachmentHandle {

	IItemType ITEM_TYPE = ItemType.create("WikiPageAttachment", "com.ibm.team.apt", IWikiPageAttachment.class, IWikiPageAttachmentHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	void setCreator(IContributorHandle creator);

	IWikiPageHandle getOwner();

	void setOwner(IWikiPageHandle owner);

	/** The file name. */
	String getName();

	void setName(String name);

	void setDescription(String description);

	IContent getContent();

	void setContent(IContent content);
}
