/*
 * Adds setters to IContributorAbsence for the summary, the contributor handle and the start and
 * end dates, so that an absence can be built or changed.
 */
package com.ibm.team.apt.internal.common.resource.model;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Date;

/**
 * An absence that can be changed: the item interface of absences.
 */
public interface ContributorAbsence extends IContributorAbsence {

	void setSummary(String summary);

	void setContributor(IContributorHandle contributor);

	void setStartDate(Date startDate);

	void setEndDate(Date endDate);
}
