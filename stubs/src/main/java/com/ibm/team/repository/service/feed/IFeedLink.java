// Stand-in for the team server's feeds: the link of a feed entry.
package com.ibm.team.repository.service.feed;

public interface IFeedLink {

	String getHref();
}
