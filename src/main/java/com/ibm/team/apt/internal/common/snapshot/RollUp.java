/*
 * Declares the roll-up item that old snapshot members refer to; it adds only an item type to what
 * IAuditable gives.
 */
package com.ibm.team.apt.internal.common.snapshot;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * The roll-up of an old snapshot member.
 */
public interface RollUp extends IAuditable, RollUpHandle {

	IItemType ITEM_TYPE = ItemType.create("RollUp", PlanSnapshot.NS_URI, RollUp.class, RollUpHandle.class); //$NON-NLS-1$
}
