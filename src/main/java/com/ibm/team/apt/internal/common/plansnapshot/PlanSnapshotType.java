/*
 * Declares a stored mark that ties a snapshot, by handle, to a type given as text.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * Marks a plan's snapshot as the one of a type (e.g. the planned one).
 */
public interface PlanSnapshotType extends IAuditable, PlanSnapshotTypeHandle {

	IItemType ITEM_TYPE = ItemType.create("PlanSnapshotType", PlansnapshotPackage.NS_URI, PlanSnapshotType.class, PlanSnapshotTypeHandle.class); //$NON-NLS-1$

	PlanSnapshotHandle getSnapshot();

	void setSnapshot(PlanSnapshotHandle snapshot);

	/**
	 * The type is free text, e.g. the planned one.
	 */
	void setType(String type);

	String getType();
}
