/*
 * Keeps a plain array list but finds elements by item id, so a handle matches any other handle of
 * the same item.
 */
package com.ibm.team.apt.internal.common.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list whose contains and indexOf compare items by item id.
 */
public class ItemArrayList<T> extends ArrayList<T> implements ItemCollection<T> {

	private static final long serialVersionUID = 1L;

	public ItemArrayList() {
	}

	public ItemArrayList(Collection<? extends T> elements) {
		super(elements);
	}

	@Override
	public int indexOf(Object element) {
		// A null element has a null key and matches only null entries; elements that are not items
		// compare by equals.
		Object key = ItemCollections.key(element);
		for (int i = 0; i < size(); i++) {
			if (key == null ? get(i) == null : key.equals(ItemCollections.key(get(i)))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean contains(Object element) {
		return indexOf(element) >= 0;
	}

	/**
	 * Returns a copy, so changes to it leave this list alone.
	 */
	public Collection<T> toCollection() {
		return new ArrayList<T>(this);
	}
}
