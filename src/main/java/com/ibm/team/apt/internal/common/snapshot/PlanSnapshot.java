/*
 * Declares the old model's plan snapshot item, which refers to its team member by handle and lists
 * its work item and iteration members. NS_URI is the namespace used by the item types of every old
 * snapshot item.
 */
package com.ibm.team.apt.internal.common.snapshot;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

import standin.ItemType;

/**
 * A plan snapshot of the old model, which holds its members: the team, the work items and the
 * iterations. Migration deletes these.
 */
public interface PlanSnapshot extends IAuditable, PlanSnapshotHandle {

	/** The namespace of the old snapshot item types. */
	String NS_URI = "com.ibm.team.apt.snapshot"; //$NON-NLS-1$

	/**
	 * Pairs the snapshot with its separate handle interface, unlike the work item and iteration
	 * members, which are their own handle types.
	 */
	IItemType ITEM_TYPE = ItemType.create("PlanSnapshot", NS_URI, PlanSnapshot.class, PlanSnapshotHandle.class); //$NON-NLS-1$

	ProcessnBaselineMemberHandle getProcessItem();

	List<WorkItemBaselineMember> getWorkItems();

	List<IterationBaselineMember> getIterations();
}
