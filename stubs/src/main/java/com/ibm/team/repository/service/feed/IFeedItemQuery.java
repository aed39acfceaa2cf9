// Stand-in for the team server's feeds: a feed of its own, answered for the request's parameters.
package com.ibm.team.repository.service.feed;

import java.util.Map;

public interface IFeedItemQuery {

	/** The key under which the answer for these request parameters is kept. */
	@SuppressWarnings("rawtypes")
	String getCacheKey(Map queryParameters);
}
