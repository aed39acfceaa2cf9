// Stand-in for the team platform's helpers for fetching repository items.
package com.ibm.team.rtc.common.service.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

public final class RepositoryItemUtil {

	private RepositoryItemUtil() {
	}

	/** The items of the handles, in their order, fetched through the item service. */
	public static IItem[] fetchItems(IItemHandle[] handles, String[] profile, IRepositoryItemService itemService) throws TeamRepositoryException {
		return itemService.fetchItems(handles, profile);
	}
}
