/*
 * Declares an allocation as a repository item, tied to a contributor, an owning team and a
 * timeline.
 */
package com.ibm.team.apt.common.resource;

import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;

import standin.ItemType;

/**
 * A contributor's allocation to a team (the owner) on a timeline: the share of the working time,
 * in percent, from a start to an end date (each may be open). An allocation that is not
 * customized is the default one.
 */
public interface IWorkResourceDetails extends IAuditable, IWorkResourceDetailsHandle {

	IItemType ITEM_TYPE = ItemType.create("WorkResourceDetails", "com.ibm.team.apt", WorkResourceDetails.class, IWorkResourceDetailsHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	IProcessAreaHandle getOwner();

	IDevelopmentLineHandle getDevelopmentLine();

	IContributorHandle getContributor();

	/**
	 * A null start or end date is open. ResourcePlanningHelper.getDateRangeTEForAllocation fills
	 * it from a surrounding range, and validateDateRange rejects an end before the start.
	 */
	Date getStartDate();

	Date getEndDate();

	/**
	 * The share of working time in percent, e.g. 50 for half of it.
	 */
	int getAssignment();

	boolean isCustomized();
}
