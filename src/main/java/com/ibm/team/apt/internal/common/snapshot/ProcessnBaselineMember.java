/*
 * Declares the team member item of an old plan snapshot. It is typed in the snapshot namespace
 * with its own handle interface and refers to its roll-up by handle.
 */
package com.ibm.team.apt.internal.common.snapshot;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * The team member of an old plan snapshot.
 */
public interface ProcessnBaselineMember extends IAuditable, ProcessnBaselineMemberHandle {

	IItemType ITEM_TYPE = ItemType.create("ProcessnBaselineMember", PlanSnapshot.NS_URI, ProcessnBaselineMember.class, ProcessnBaselineMemberHandle.class); //$NON-NLS-1$

	RollUpHandle getRollUp();
}
