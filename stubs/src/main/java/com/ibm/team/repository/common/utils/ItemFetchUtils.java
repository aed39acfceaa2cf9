// Stand-in for the team platform's helpers for fetched items.
package com.ibm.team.repository.common.utils;

import com.ibm.team.repository.common.IItem;

import java.util.Set;
import java.util.TreeSet;

import standin.ItemType;

public final class ItemFetchUtils {

	private ItemFetchUtils() {
	}

	/** The names of the properties the item holds, sorted; null for a handle, which holds none. */
	public static String[] getFetchItemProperties(IItem item) {
		if (!item.isComplete()) {
			return null;
		}
		Set<String> properties = new TreeSet<String>(ItemType.of(item).getProperties().keySet());
		return properties.toArray(new String[properties.size()]);
	}
}
