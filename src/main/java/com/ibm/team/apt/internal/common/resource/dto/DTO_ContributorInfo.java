/*
 * Collects what the resource planning has for one contributor: the resource details and the work
 * location, which have setters, and two lists with getters only, namely the work resource details
 * (the allocations) and the absences.
 */
package com.ibm.team.apt.internal.common.resource.dto;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.List;

/**
 * What the resource planning knows of a contributor: work assignments, absences, details and work location.
 */
public interface DTO_ContributorInfo {

	IContributorHandle getContributor();

	void setContributor(IContributorHandle contributor);

	IContributorResourceDetails getContributorDetails();

	void setContributorDetails(IContributorResourceDetails contributorDetails);

	IWorkLocationDefinition getWorkLocation();

	void setWorkLocation(IWorkLocationDefinition workLocation);

	/**
	 * There is no setter, unlike for the single-valued properties above.
	 */
	List<IWorkResourceDetails> getWorkDetails();

	List<IContributorAbsence> getAbsences();
}
