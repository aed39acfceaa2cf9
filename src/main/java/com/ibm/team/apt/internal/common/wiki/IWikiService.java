/*
 * Contract of the wiki service: pages are created and looked up under an owner item and a page id,
 * or by a path string, then saved and deleted; attachments are listed through a page handle and
 * saved or deleted on their own. createWikiPath ties the two ways of finding a page together by
 * turning an owner and a page id into a path.
 */
package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Wiki pages and their attachments. A page is found by its owner and wiki id, or by its wiki
 * path (see {@link WikiPath}).
 */
public interface IWikiService {

	/**
	 * Takes only a handle of the owner, whereas createWikiPath needs the complete owner item.
	 */
	IWikiPage createPageUsingOwner(IItemHandle owner, String pageId, String pageTitle) throws TeamRepositoryException;

	/**
	 * Like createPageUsingOwner, except that the page starts with the given XML markup.
	 */
	IWikiPage createPageUsingOwnerWithContent(IItemHandle owner, String pageId, String pageTitle, String xmlContent) throws TeamRepositoryException;

	/** The owner's page of that id, or null. */
	IWikiPage findPageUsingOwner(IItemHandle owner, String pageId) throws TeamRepositoryException;

	IWikiPage[] findAllPagesUsingOwner(IItemHandle owner) throws TeamRepositoryException;

	/** The page at the path, or null. */
	IWikiPage findPageUsingPath(String wikiPath) throws TeamRepositoryException;

	IWikiPage savePage(IWikiPage page) throws TeamRepositoryException;

	void deletePage(IWikiPageHandle page) throws TeamRepositoryException;

	/** The page's attachments and the attachments every page shares. */
	IWikiPageAttachment[] findAttachments(IWikiPageHandle page) throws TeamRepositoryException;

	IWikiPageAttachment saveAttachment(IWikiPageAttachment attachment) throws TeamRepositoryException;

	void deleteAttachment(IWikiPageAttachment attachment) throws TeamRepositoryException;

	/** The path of the owner's page of that id; null for an owner that has no paths. */
	WikiPath createWikiPath(IItem owner, String pageId, IProgressMonitor monitor) throws TeamRepositoryException;
}
