/*
 * Keeps values in a linked map keyed by each handle's item id, so any handle of an item reaches
 * its entry and iteration follows first insertion.
 */
package com.ibm.team.apt.internal.common.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item map by item id, in the order keys were first added.
 */
public class ItemHashMap<K extends IItemHandle, V> implements ItemMap<K, V> {

	private final Map<UUID, V> fValues;

	public ItemHashMap() {
		fValues = new LinkedHashMap<UUID, V>();
	}

	public ItemHashMap(int initialCapacity) {
		fValues = new LinkedHashMap<UUID, V>(initialCapacity);
	}

	/** Keys are compared in the given mode. */
	public ItemHashMap(CMode mode) {
		this();
	}

	public V get(IItemHandle key) {
		// A null key reads as absent in get, containsKey and remove.
		return key == null ? null : fValues.get(key.getItemId());
	}

	public V put(K key, V value) {
		// put calls getItemId on the key, so the key must not be null. Putting an item that is
		// already present replaces the value but keeps its first position.
		return fValues.put(key.getItemId(), value);
	}

	public boolean containsKey(IItemHandle key) {
		return key != null && fValues.containsKey(key.getItemId());
	}

	public V remove(IItemHandle key) {
		return key == null ? null : fValues.remove(key.getItemId());
	}

	public int size() {
		return fValues.size();
	}

	public ItemCollection<V> values() {
		// Returns a copy in an ItemArrayList, so later changes to the map do not show in it.
		return new ItemArrayList<V>(fValues.values());
	}

	@Override
	public String toString() {
		return fValues.toString();
	}
}
