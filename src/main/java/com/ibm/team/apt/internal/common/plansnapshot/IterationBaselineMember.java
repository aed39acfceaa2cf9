/*
 * Declares the snapshot member kind used for iterations, registered as its own item type.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * A snapshot member of an iteration.
 */
public interface IterationBaselineMember extends BaselineMember, IterationBaselineMemberHandle {

	/**
	 * A separate item type, so iteration members can be told apart from other members.
	 */
	IItemType ITEM_TYPE = ItemType.create("IterationBaselineMember", PlansnapshotPackage.NS_URI, IterationBaselineMember.class, IterationBaselineMemberHandle.class); //$NON-NLS-1$
}
