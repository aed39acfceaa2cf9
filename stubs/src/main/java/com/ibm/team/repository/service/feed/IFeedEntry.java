// Stand-in for the team server's feeds: one entry of a feed, rendered from a change event.
package com.ibm.team.repository.service.feed;

public interface IFeedEntry {

	void setLink(IFeedLink link);
}
