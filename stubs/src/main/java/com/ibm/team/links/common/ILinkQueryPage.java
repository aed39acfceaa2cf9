// Stand-in for the links component's result of a link query.
package com.ibm.team.links.common;

public interface ILinkQueryPage {

	/** The links of this page and of all pages after it. */
	ILinkCollection getAllLinksFromHereOn();
}
