/*
 * Declares a stored snapshot of a plan: the plan it belongs to by handle, its name and comment,
 * and its creation date.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

import standin.ItemType;

/**
 * A snapshot of a plan, with its name and comment; its members record the plan's items as they
 * were.
 */
public interface PlanSnapshot extends IAuditable, PlanSnapshotHandle {

	IItemType ITEM_TYPE = ItemType.create("PlanSnapshot", PlansnapshotPackage.NS_URI, PlanSnapshot.class, PlanSnapshotHandle.class); //$NON-NLS-1$

	/**
	 * The plan is referenced by handle, not embedded.
	 */
	IIterationPlanRecordHandle getPlan();

	void setPlan(IIterationPlanRecordHandle plan);

	String getName();

	void setName(String name);

	void setComment(String comment);

	String getComment();

	Timestamp getCreationDate();

	void setCreationDate(Timestamp creationDate);
}
