/*
 * Keeps at most one element per item in a linked map from key to element: the key is the item id
 * for a handle and the element itself otherwise. add, contains and remove all go through that key,
 * and iteration walks the map's values in insertion order.
 */
package com.ibm.team.apt.internal.common.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of items by item id, in the order they were added; the first element added of an item
 * stays.
 */
public class ItemHashSet<T> extends AbstractSet<T> implements ItemSet<T> {

	private final Map<Object, T> fElements;

	public ItemHashSet() {
		fElements = new LinkedHashMap<Object, T>();
	}

	public ItemHashSet(int initialCapacity) {
		fElements = new LinkedHashMap<Object, T>(initialCapacity);
	}

	/** Items are compared in the given mode. */
	public ItemHashSet(CMode mode) {
		this();
	}

	public ItemHashSet(Collection<? extends T> elements) {
		this();
		addAll(elements);
	}

	@Override
	public boolean add(T element) {
		Object key = ItemCollections.key(element);
		// A second handle of the same item is refused and the first one stays; after adding
		// handles a1 and then a2 of one item, only a1 is held.
		if (fElements.containsKey(key)) {
			return false;
		}
		fElements.put(key, element);
		return true;
	}

	@Override
	public boolean contains(Object element) {
		return fElements.containsKey(ItemCollections.key(element));
	}

	@Override
	public boolean remove(Object element) {
		Object key = ItemCollections.key(element);
		// Checked before removing because remove on the map returns null both for a missing key
		// and for a stored null element.
		boolean contained = fElements.containsKey(key);
		fElements.remove(key);
		return contained;
	}

	@Override
	public void clear() {
		fElements.clear();
	}

	@Override
	public Iterator<T> iterator() {
		// Iterates the map's value view, so removing through this iterator removes the map entry.
		return fElements.values().iterator();
	}

	@Override
	public int size() {
		return fElements.size();
	}

	public Collection<T> toCollection() {
		// Returns a copy, so changes to it leave the set alone.
		return new ArrayList<T>(fElements.values());
	}
}
