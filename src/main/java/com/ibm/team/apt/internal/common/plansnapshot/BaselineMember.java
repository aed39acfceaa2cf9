/*
 * Declares a stored member of a plan snapshot: the item it records, that item's state id and
 * scheduled dates, and handles to its estimate and size roll-ups. The member points to its
 * snapshot and to its roll-ups by handle.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;

import standin.ItemType;

/**
 * A member of a plan snapshot: an item in the state it had (its state id), its schedule then and
 * its roll-ups.
 */
public interface BaselineMember extends IAuditable, BaselineMemberHandle {

	/**
	 * Registered under the plan snapshot package namespace with this interface and its handle
	 * interface.
	 */
	IItemType ITEM_TYPE = ItemType.create("BaselineMember", PlansnapshotPackage.NS_URI, BaselineMember.class, BaselineMemberHandle.class); //$NON-NLS-1$

	void setSnapshot(PlanSnapshotHandle snapshot);

	IItemHandle getItem();

	void setItem(IItemHandle item);

	/**
	 * A UUID rather than the item itself, so the member keeps the state it recorded.
	 */
	void setState(UUID state);

	UUID getState();

	Timestamp getScheduledStartDate();

	void setScheduledStartDate(Timestamp date);

	Timestamp getScheduledEndDate();

	void setScheduledEndDate(Timestamp date);

	EstimateRollUpHandle getEstimateRollUp();

	/**
	 * Only a handle is stored; the roll-up is a separate item.
	 */
	void setEstimateRollUp(EstimateRollUpHandle rollUp);

	SizeRollUpHandle getSizeRollUp();

	void setSizeRollUp(SizeRollUpHandle rollUp);
}
