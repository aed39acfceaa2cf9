package com.ibm.team.apt.internal.common.wiki.model;

import com.ibm.team.apt.internal.common.wiki.IWikiPage;

/**
 * The item interface of wiki pages: the public one and what only the repository's own code
 * changes.
 */
public interface WikiPage extends IWikiPage {

	/** Marks the version of the page's markup (imported pages of older releases have "1.0"). */
	void setVersion(String version);
}
