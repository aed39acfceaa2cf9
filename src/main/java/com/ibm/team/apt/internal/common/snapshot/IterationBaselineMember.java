/*
 * Declares the iteration member item of an old plan snapshot, which refers to its roll-up by
 * handle. Its item type names this interface both as the item and as the handle type.
 */
package com.ibm.team.apt.internal.common.snapshot;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * An iteration member of an old plan snapshot. The snapshot lists its members as
 * handles of this type, so the type is its own handle type.
 */
public interface IterationBaselineMember extends IAuditable {

	IItemType ITEM_TYPE = ItemType.create("IterationBaselineMember", PlanSnapshot.NS_URI, IterationBaselineMember.class, IterationBaselineMember.class); //$NON-NLS-1$

	RollUpHandle getRollUp();
}
