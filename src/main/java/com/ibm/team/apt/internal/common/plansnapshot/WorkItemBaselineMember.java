/*
 * Declares the work item member of a snapshot; to what a baseline member has, it adds only its
 * item type in the snapshot namespace.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * A snapshot member of a work item.
 */
public interface WorkItemBaselineMember extends BaselineMember, WorkItemBaselineMemberHandle {

	IItemType ITEM_TYPE = ItemType.create("WorkItemBaselineMember", PlansnapshotPackage.NS_URI, WorkItemBaselineMember.class, WorkItemBaselineMemberHandle.class); //$NON-NLS-1$
}
