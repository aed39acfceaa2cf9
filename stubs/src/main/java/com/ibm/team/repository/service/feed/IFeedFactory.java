// Stand-in for the team server's feeds: what renderers make the parts of entries with.
package com.ibm.team.repository.service.feed;

public interface IFeedFactory {

	IFeedLink createLink(String href);
}
