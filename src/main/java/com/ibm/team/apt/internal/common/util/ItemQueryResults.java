/*
 * Iterates over the handles an item query finds. The first hasNext runs the query, and later pages
 * are fetched by the page's token once the current one runs out. next calls hasNext, so it fetches
 * pages too, and either call can throw a repository exception.
 */
package com.ibm.team.apt.internal.common.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The handles an item query finds, fetched a page at a time.
 */
public class ItemQueryResults<T> {

	private static final int PAGE_SIZE = 512;

	private final IQueryService fQueryService;
	private final IItemQuery fQuery;
	private final Object[] fParameters;
	private IItemQueryPage fPage;
	private Iterator<?> fHandles;

	public ItemQueryResults(IQueryService queryService, IItemQuery query, Object[] parameters) {
		fQueryService = queryService;
		fQuery = query;
		fParameters = parameters;
	}

	public boolean hasNext() throws TeamRepositoryException {
		if (fPage == null) {
			// The query runs only when first asked, so making an instance costs no query.
			fPage = fQueryService.queryItems(fQuery, fParameters, PAGE_SIZE);
			fHandles = fPage.getItemHandles().iterator();
		}
		// A loop rather than a single check, so a page with no handles but more pages behind it is
		// skipped.
		while (!fHandles.hasNext() && fPage.hasNext()) {
			fPage = (IItemQueryPage) fQueryService.fetchPage(fPage.getToken(), fPage.getNextStartPosition(), PAGE_SIZE);
			fHandles = fPage.getItemHandles().iterator();
		}
		return fHandles.hasNext();
	}

	@SuppressWarnings("unchecked")
	public T next() throws TeamRepositoryException {
		// Past the last handle, next throws NoSuchElementException, as a java.util iterator does.
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return (T) fHandles.next();
	}
}
