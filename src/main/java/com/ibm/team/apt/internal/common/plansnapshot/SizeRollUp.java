/*
 * Declares the size roll-up of a snapshot member, an auditable item in the snapshot namespace.
 * Each of the seven counts is a long with its own setter and getter, and the unit is kept as text
 * beside them. The values are stored as given.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * The sizes (complexity) rolled up over a snapshot member's items: size, sized items, size
 * completed, the projection, the counts of new, in progress and resolved items, and the unit.
 */
public interface SizeRollUp extends IAuditable, SizeRollUpHandle {

	IItemType ITEM_TYPE = ItemType.create("SizeRollUp", PlansnapshotPackage.NS_URI, SizeRollUp.class, SizeRollUpHandle.class); //$NON-NLS-1$

	void setSize(long size);

	void setSizedCount(long sizedCount);

	void setSizeCompleted(long sizeCompleted);

	void setProjection(long projection);

	void setNewCount(long newCount);

	void setInProgressCount(long inProgressCount);

	void setResolvedCount(long resolvedCount);

	void setUnit(String unit);

	long getSize();

	long getSizedCount();

	long getSizeCompleted();

	long getProjection();

	long getNewCount();

	long getInProgressCount();

	long getResolvedCount();

	String getUnit();
}
