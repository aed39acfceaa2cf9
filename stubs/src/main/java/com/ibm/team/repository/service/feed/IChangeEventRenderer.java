// Stand-in for the team server's feeds: a component's rendering of change events into feed entries.
package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;

public interface IChangeEventRenderer {

	/** The entry for the change, made from the entry rendered so far; null drops the entry. */
	IFeedEntry renderFeedEntry(IFeedFactory feedFactory, IFeedEntry initialEntry, IChangeEvent change);
}
