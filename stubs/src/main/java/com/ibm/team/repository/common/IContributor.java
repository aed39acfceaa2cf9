// Stand-in for the team platform's user.
package com.ibm.team.repository.common;

import standin.ItemType;

public interface IContributor extends IAuditable, IContributorHandle {

	IItemType ITEM_TYPE = ItemType.create("Contributor", "com.ibm.team.repository", IContributor.class, IContributorHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$
	String USERID_PROPERTY = "userId"; //$NON-NLS-1$
	String EMAIL_ADDRESS_PROPERTY = "emailAddress"; //$NON-NLS-1$
	String ARCHIVED_PROPERTY = "archived"; //$NON-NLS-1$

	String getName();

	String getUserId();

	String getEmailAddress();

	boolean isArchived();

	IContributorDetailsHandle getDetails();
}
