/*
 * Gives the server-side label for a wiki page handle. getText fetches the full page and returns a
 * localized overview label when the page's wiki ID is "overview", otherwise the page's own name.
 * No image is provided. SetupProjectParticipant creates overview pages with an empty name, so this
 * label is what names them.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.foundation.service.AbstractServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URL;

public class WikiPageServerLabelProvider extends AbstractServerLabelProvider {
	
	public WikiPageServerLabelProvider() {
	}
	
	@Override
	public String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException {
		
		IRepositoryItemService repositoryItemService= (IRepositoryItemService)getService(IRepositoryItemService.class);
		IWikiPage wikiPage= (IWikiPage)repositoryItemService.fetchItem((IWikiPageHandle)element, IRepositoryItemService.COMPLETE);
		
		// The comparison is exact and case-sensitive, matching the "overview" ID set when plans
		// are created.
		if (wikiPage.getWikiID().equals("overview")) { //$NON-NLS-1$
			return Messages.getServerString("WikiPageServerLabelProvider.LABEL_OVERVIEW_PAGE"); //$NON-NLS-1$
		}
		return wikiPage.getName();		
	}

	@Override
	public URL getImageUrl(Object element) throws TeamRepositoryException {
		// Wiki pages have no image; this always returns null.
		return null;
	}
}
