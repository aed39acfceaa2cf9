/*
 * Maps each element of a collection through a mapping into a new list, keeping the collection's
 * iteration order.
 */
package com.ibm.team.apt.internal.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for collections.
 */
public final class Collections2 {

	/** Maps one value to another. */
	public interface IMapping<S, T> {
		T map(S value);
	}

	private Collections2() {
	}

	/** The mapped values, in the order of the given ones. */
	public static <S, T> List<T> map(Collection<? extends S> values, IMapping<? super S, ? extends T> mapping) {
		// Sized to the input so the list never grows; an empty input gives an empty list.
		List<T> result = new ArrayList<T>(values.size());
		for (S value : values) {
			result.add(mapping.map(value));
		}
		return result;
	}
}
