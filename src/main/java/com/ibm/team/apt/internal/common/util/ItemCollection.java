package com.ibm.team.apt.internal.common.util;

import java.util.Collection;

/**
 * A collection that tells items apart by their item ids (other elements by equality), so two
 * handles or states of one item count as the same element.
 */
public interface ItemCollection<T> extends Collection<T> {

	/** The elements in a plain collection. */
	Collection<T> toCollection();
}
