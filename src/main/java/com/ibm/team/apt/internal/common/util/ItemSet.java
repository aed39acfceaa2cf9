package com.ibm.team.apt.internal.common.util;

import java.util.Set;

/**
 * A set that holds at most one element of each item.
 */
public interface ItemSet<T> extends ItemCollection<T>, Set<T> {
}
