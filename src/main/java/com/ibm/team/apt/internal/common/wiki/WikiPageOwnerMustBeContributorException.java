/*
 * Permission failure whose message names the page by wiki id; as a PermissionDeniedException, any
 * handler catching that type catches it too.
 */
package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.repository.common.PermissionDeniedException;

/**
 * A page that no process area governs must belong to a contributor; this one does not.
 */
public class WikiPageOwnerMustBeContributorException extends PermissionDeniedException {

	private static final long serialVersionUID = 1L;

	public WikiPageOwnerMustBeContributorException(String wikiId) {
		super("The wiki page '" + wikiId + "' belongs to no process area and to no contributor"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
