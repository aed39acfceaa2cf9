/*
 * Reads the structure, duration, complexity and kind of items of type T, so that progress can be
 * computed over any item model.
 */
package com.ibm.team.apt.internal.common.duration;

/**
 * Reads what a progress computer needs of an item: its children, duration, complexity and kind.
 */
public interface IProgressItemAccessor<T> {

	T[] getChildren(T item);

	PlanDuration getDuration(T item);

	long getComplexity(T item);

	boolean isPlanItem(T item);

	/** Items that only accompany the plan and count towards no progress. */
	boolean isAuxiliaryPlanItem(T item);

	boolean isPrimaryElement(T item);

	boolean isResolved(T item);

	boolean isTopLevelPlanItem(T item);
}
