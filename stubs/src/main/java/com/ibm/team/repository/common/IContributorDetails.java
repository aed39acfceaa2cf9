// Stand-in for the team platform's details of a user: the photo.
package com.ibm.team.repository.common;

import standin.ItemType;

public interface IContributorDetails extends IAuditable, IContributorDetailsHandle {

	IItemType ITEM_TYPE = ItemType.create("ContributorDetails", "com.ibm.team.repository", IContributorDetails.class, IContributorDetailsHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	IContent getPhoto();
}
