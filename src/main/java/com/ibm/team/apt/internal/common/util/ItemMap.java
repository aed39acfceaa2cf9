/*
 * Adds lookups, removal, a size and the values to the item-aware map, all keyed by item so any
 * handle of an item finds its entry.
 */
package com.ibm.team.apt.internal.common.util;

import com.ibm.team.repository.common.IItemHandle;

/**
 * An item map that can also be asked for its keys, sizes and values and have entries removed.
 */
public interface ItemMap<K extends IItemHandle, V> extends ItemAwareMap<K, V> {

	boolean containsKey(IItemHandle key);

	/** Removes the item's entry; returns its value. */
	V remove(IItemHandle key);

	int size();

	/** The values, in the order their keys were first added. */
	ItemCollection<V> values();
}
