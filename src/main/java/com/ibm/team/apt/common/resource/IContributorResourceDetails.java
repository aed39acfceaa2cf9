/*
 * Declares a contributor's resource details as a repository item with its owner and work location,
 * plus a profile that names both properties.
 */
package com.ibm.team.apt.common.resource;

import com.ibm.team.apt.internal.common.resource.model.ContributorResourceDetails;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

import standin.ItemType;

/**
 * A contributor's (the owner's) own work location: where and on which days of the week the
 * contributor works.
 */
public interface IContributorResourceDetails extends IAuditable, IContributorResourceDetailsHandle {

	IItemType ITEM_TYPE = ItemType.create("ContributorResourceDetails", "com.ibm.team.apt", ContributorResourceDetails.class, IContributorResourceDetailsHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** All properties of the details. */
	ItemProfile<IContributorResourceDetails> FULL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, "owner", "workLocation"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * getOwner and getWorkLocation match the two property names of FULL_PROFILE; a property added
	 * here is not in that profile unless it is named there too.
	 */
	IContributorHandle getOwner();

	IWorkLocationDefinition getWorkLocation();
}
