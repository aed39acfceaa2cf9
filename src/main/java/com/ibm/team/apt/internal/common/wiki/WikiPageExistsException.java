/*
 * Checked repository exception whose message names the duplicated wiki id; it carries no other
 * data.
 */
package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The owner already has a page of that wiki id.
 */
public class WikiPageExistsException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public WikiPageExistsException(String wikiId) {
		super("A wiki page with the id '" + wikiId + "' exists already"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
