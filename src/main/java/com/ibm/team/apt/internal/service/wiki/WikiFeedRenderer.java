/*
 * Sets the link on feed entries for changes to wiki pages so that it points at the page's
 * permanent location. The repository item service fetches the page and its owner. The wiki service
 * then builds a wiki path from the owner and the page's wiki ID, and the path's scope names the
 * location. Entries for other item types are returned unchanged.
 */
package com.ibm.team.apt.internal.service.wiki;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.common.wiki.IWikiService;
import com.ibm.team.apt.internal.common.wiki.WikiPath;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;
import com.ibm.team.repository.service.feed.IFeedEntry;
import com.ibm.team.repository.service.feed.IFeedFactory;
import com.ibm.team.repository.service.feed.IFeedLink;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.NullProgressMonitor;

public class WikiFeedRenderer extends AbstractService implements IChangeEventRenderer {
	
	private static Logger fgLogger = Logger.getLogger(WikiFeedRenderer.class);

	public IFeedEntry renderFeedEntry(IFeedFactory feedFactory, IFeedEntry initialEntry, IChangeEvent change) {
        if (change.getItem() instanceof IWikiPageHandle) {
        	try {
	        	IWikiPageHandle wikiPageHandle= (IWikiPageHandle) change.getItem();
	            IRepositoryItemService service= (IRepositoryItemService) getService(IRepositoryItemService.class);
	            
	            IWikiPage page= (IWikiPage) service.fetchItem(wikiPageHandle, null);
	            // A page with no owner cannot produce a wiki path, so its entry is returned as
	            // given, without a new link.
	            if (page.getOwner() == null) {
	            	return initialEntry;
	            }
	            IWikiService wikiService= (IWikiService) getService(IWikiService.class);
	            WikiPath wikiPath=  wikiService.createWikiPath(service.fetchItem(page.getOwner(), null), page.getWikiID(), new NullProgressMonitor());
	            // A null path here, like the ItemNotFoundException below, yields null rather than
	            // the entry.
	            if (wikiPath == null) {
	            	return null;
	            }
				Location permanentLocation= Location.namedLocation(page, getRepositoryURL(), wikiPath.getScope(), null);
				IFeedLink link= feedFactory.createLink(permanentLocation.toAbsoluteUri().toASCIIString());
				initialEntry.setLink(link);
			} catch (ItemNotFoundException e) {
				return null;
			} catch (TeamRepositoryException e) {
				// Other repository failures are only logged, and the entry still falls through to
				// be returned without the new link.
				fgLogger.error("Unexpected exception rendering wiki change event", e); //$NON-NLS-1$
			}
		}
		return initialEntry;
	}

}
