/*
 * Declares a contributor's absence as a repository item with read-only accessors and the property
 * names of its summary, contributor, start date and end date.
 */
package com.ibm.team.apt.common.resource;

import com.ibm.team.apt.internal.common.resource.model.ContributorAbsence;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;

import standin.ItemType;

/**
 * A time a contributor is out of office, whole days from the start to the end date, with a
 * summary.
 */
public interface IContributorAbsence extends IAuditable, IContributorAbsenceHandle {

	/**
	 * The name and namespace here, ContributorAbsence in com.ibm.team.apt, match the ItemType
	 * constant of the same name, whose handles read item:com.ibm.team.apt:ContributorAbsence.
	 */
	IItemType ITEM_TYPE = ItemType.create("ContributorAbsence", "com.ibm.team.apt", ContributorAbsence.class, IContributorAbsenceHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String SUMMARY_PROPERTY = "summary"; //$NON-NLS-1$
	String CONTRIBUTOR_PROPERTY = "contributor"; //$NON-NLS-1$
	String START_DATE_PROPERTY = "startDate"; //$NON-NLS-1$
	String END_DATE_PROPERTY = "endDate"; //$NON-NLS-1$

	String getSummary();

	IContributorHandle getContributor();

	Date getStartDate();

	Date getEndDate();
}
