/*
 * Declares the wiki page item: its wiki id, owner, creator, title, visibility and markup content,
 * with its item type and property name constants. Two default methods build on the accessors.
 * getVersion reads a version value from the item through ItemType.of, since no getter is declared
 * for it. getLabel chooses between the name and the wiki id for display.
 */
package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.apt.internal.common.wiki.model.WikiPage;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * A wiki page: its markup text (the content) under a wiki id, owned by a contributor, a process
 * area or a plan.
 */
public interface IWikiPage extends IAuditable, IWikiPageHandle {

	IItemType ITEM_TYPE = ItemType.create("WikiPage", "com.ibm.team.apt", WikiPage.class, IWikiPageHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Property names as strings, matching the wiki id and content accessors.
	 */
	String WIKI_ID_PROPERTY = "wikiID"; //$NON-NLS-1$
	String CONTENT_PROPERTY = "content"; //$NON-NLS-1$

	/** The id of the page among the pages of its owner. */
	String getWikiID();

	void setWikiID(String wikiID);

	/** The contributor, process area or plan the page belongs to; null for the internal page. */
	IItemHandle getOwner();

	void setOwner(IItemHandle owner);

	void setCreator(IContributorHandle creator);

	/** The page's markup text. */
	IContent getContent();

	void setContent(IContent content);

	/** The title; may be empty (an overview page has none). */
	String getName();

	void setName(String name);

	void setVisible(boolean visible);

	/**
	 * The version of the page's markup: "2.0" unless the page was imported from an older release
	 * (see {@link WikiPage#setVersion(String)}).
	 */
	default String getVersion() {
		// A missing value reads as "2.0"; any other value is returned through its toString.
		Object version = ItemType.of(this).get("version"); //$NON-NLS-1$
		return version == null ? "2.0" : version.toString(); //$NON-NLS-1$
	}

	/** The name when the page has one, else its wiki id. */
	default String getLabel() {
		// A null or empty name falls back to the wiki id.
		return getName() != null && getName().length() > 0 ? getName() : getWikiID();
	}
}
