/*
 * Makes item collections backed by ItemArrayList, and provides the key that item collections
 * compare elements by.
 */
package com.ibm.team.apt.internal.common.util;

import com.ibm.team.repository.common.IItemHandle;

/**
 * Makes item collections.
 */
public final class ItemCollections {

	private ItemCollections() {
	}

	/** A new, empty collection. */
	public static <T> ItemCollection<T> emptyList() {
		return new ItemArrayList<T>();
	}

	/** A new collection holding the element. */
	public static <T> ItemCollection<T> singleton(T element) {
		ItemArrayList<T> result = new ItemArrayList<T>();
		result.add(element);
		return result;
	}

	/** What tells the element apart: an item's id, else the element itself. */
	static Object key(Object element) {
		// Elements that are not handles, null included, are their own key, so they fall back to
		// equals.
		return element instanceof IItemHandle ? ((IItemHandle) element).getItemId() : element;
	}
}
