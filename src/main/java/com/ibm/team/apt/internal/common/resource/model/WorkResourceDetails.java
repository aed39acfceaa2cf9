/*
 * Adds setters to IWorkResourceDetails: an allocation is owned by a process area, is tied to a
 * timeline and a contributor, and carries an int assignment, a customized flag and start and end
 * dates.
 */
package com.ibm.team.apt.internal.common.resource.model;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Date;

/**
 * An allocation that can be changed: the item interface of allocations.
 */
public interface WorkResourceDetails extends IWorkResourceDetails {

	void setOwner(IProcessAreaHandle owner);

	void setDevelopmentLine(IDevelopmentLineHandle developmentLine);

	void setContributor(IContributorHandle contributor);

	void setCustomized(boolean customized);

	void setAssignment(int assignment);

	void setStartDate(Date startDate);

	void setEndDate(Date endDate);
}
