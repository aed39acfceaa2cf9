/*
 * Declares the stored estimate totals of a snapshot member: work, work completed and projection,
 * the counts of items per state and of estimated items, and the actual start and end dates. All
 * amounts and counts are longs with a setter and a getter.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

import standin.ItemType;

/**
 * The estimates rolled up over a snapshot member's items: work estimated and completed, the
 * projection, the counts of new, in progress, resolved and estimated items, and the actual start
 * and end.
 */
public interface EstimateRollUp extends IAuditable, EstimateRollUpHandle {

	/**
	 * Registered under the plan snapshot package namespace with this interface and its handle
	 * interface.
	 */
	IItemType ITEM_TYPE = ItemType.create("EstimateRollUp", PlansnapshotPackage.NS_URI, EstimateRollUp.class, EstimateRollUpHandle.class); //$NON-NLS-1$

	void setWork(long work);

	void setWorkCompleted(long workCompleted);

	void setProjection(long projection);

	void setNewCount(long newCount);

	void setInProgressCount(long inProgressCount);

	void setResolvedCount(long resolvedCount);

	void setEstimatedCount(long estimatedCount);

	void setActualStartDate(Timestamp actualStartDate);

	void setActualEndDate(Timestamp actualEndDate);

	long getWork();

	long getWorkCompleted();

	long getProjection();

	long getNewCount();

	long getInProgressCount();

	long getResolvedCount();

	long getEstimatedCount();

	Timestamp getActualStartDate();

	Timestamp getActualEndDate();
}
