/*
 * Adds setters to IContributorResourceDetails: the owner is a contributor handle, and the work
 * location is an IWorkLocationDefinition, such as WorkLocationDefinition.
 */
package com.ibm.team.apt.internal.common.resource.model;

import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * Resource details that can be changed: the item interface of contributors' resource details.
 */
public interface ContributorResourceDetails extends IContributorResourceDetails {

	void setOwner(IContributorHandle owner);

	void setWorkLocation(IWorkLocationDefinition workLocation);
}
