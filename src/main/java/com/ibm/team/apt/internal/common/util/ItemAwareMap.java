package com.ibm.team.apt.internal.common.util;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A map whose keys are items, told apart by item id: any handle or state of an item finds its
 * value.
 */
public interface ItemAwareMap<K extends IItemHandle, V> {

	/** The value of the item, or null. */
	V get(IItemHandle key);

	/** Maps the item to the value; returns the value it had. */
	V put(K key, V value);
}
