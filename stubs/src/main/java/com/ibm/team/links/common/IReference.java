// Stand-in for the links component's reference: one end of a link, an item or a URI, with a comment.
package com.ibm.team.links.common;

import java.net.URI;

public interface IReference {

	String getComment();

	/** The link this reference is an end of, or null for a reference not taken from a link. */
	ILink getLink();

	boolean isItemReference();

	boolean isURIReference();

	URI createURI();

	/** Both name the same item or the same URI, whatever their comments. */
	boolean sameDetailsExcludingCommentAs(IReference other);
}
