/*
 * Moves wiki pages and their attachments, and rewrites the links in each current wiki page sent to
 * the target. sendAdditionalContentToTarget runs a SourceWikiLinkRewriter over the page and writes
 * any changed content to the extra content stream. The rewriter relies on this class's services to
 * check whether a linked item belongs to the moved project areas and whether a link points at this
 * server.
 */
package com.ibm.team.apt.internal.service.projectmove;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageAttachment;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.ILocationService;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WikiProjectMoveSourceHandler extends DefaultProjectMoveSourceHandler {
	
	private static final List<IItemType> ITEM_TYPES= Collections.unmodifiableList(Arrays.asList(
			IWikiPage.ITEM_TYPE,
			IWikiPageAttachment.ITEM_TYPE
		));

	@Override
	protected List<IItemType> getItemTypesToCopy() throws TeamRepositoryException {
		return ITEM_TYPES;
	}
	
	public void sendAdditionalContentToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, OutputStream additionalContent) throws TeamRepositoryException {
		// Only current states of wiki pages are rewritten; other items and non-current states add
		// nothing to the stream.
		if ((item instanceof IWikiPage) && isCurrent) {
			// rewriteLinks returns null for pages whose version is not 2.0 and for content it
			// leaves unchanged, so nothing is written in those cases.
			String newContent= new SourceWikiLinkRewriter(projectAreasMoved).rewriteLinks((IWikiPage) item);
			if (newContent != null) {
				try {
					// Written as UTF-8 whatever character encoding the page content was stored
					// with.
					additionalContent.write(newContent.getBytes("UTF-8")); //$NON-NLS-1$
				} catch (UnsupportedEncodingException e) {
					// Errors are logged rather than thrown, so a failure on one page does not
					// abort the move.
					APTServicePlugin.getDefault().log("Unknown Charset", e); //$NON-NLS-1$
				} catch (IOException e) {
					APTServicePlugin.getDefault().log("Failed to write rewritten wiki page", e); //$NON-NLS-1$
				}
			}
		}
	}
	
	/**
	 * Binds the generic link rewriter to this handler's services and the moved project areas; a
	 * new one is built for each page.
	 */
	private class SourceWikiLinkRewriter extends AbstractWikiLinkRewriter {

		private final List<IItemHandle> fProjectAreasMoved;
		private IProjectMoveHelperService fProjectMoveHelperService;
		private ILocationService fLocationService;

		public SourceWikiLinkRewriter(List<IItemHandle> projectAreasMoved) {
			// The public repository URL becomes the URI against which the rewriter matches
			// attachment references.
			super(URI.create(getPublicRepositoryURL()), getURLMappingService(), getContentService());
			fProjectAreasMoved= projectAreasMoved;
			fProjectMoveHelperService= getProjectMoveHelperService();
			fLocationService= (ILocationService) getService(ILocationService.class);
		}

		@Override
		protected boolean isIncludedInMove(IItemHandle itemHandle) throws TeamRepositoryException {
			// A linked item counts as moved when the helper service associates it with the moved
			// project areas.
			return fProjectMoveHelperService.isItemAssociatedWithProjectAreas(itemHandle, fProjectAreasMoved);
		}

		protected IItem resolveLocation(Location location) throws TeamRepositoryException {
			return fLocationService.resolveItem(location, null);
		}

		@Override
		protected boolean isSourceServerReference(Location location) {
			String href= location.toString();
			// A plain prefix match on the link's string form: a link starting with either the
			// public or the repository URL counts as pointing at this server.
			if (href.startsWith(getPublicRepositoryURL()) || href.startsWith(getRepositoryURL())) {
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Content service the rewriter uses to read each page's stored content.
	 */
	private IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}
	
}
