package com.ibm.team.apt.common.resource;

import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

/**
 * Resource planning: contributors' allocations to teams, absences and work locations.
 */
public interface IResourcePlanningService {

	/**
	 * A context in which capacities are computed; the service may keep what it reads for the
	 * context until it ends.
	 */
	interface ComputeCapacityContext {
	}

	/**
	 * The resource information of each contributor, in the order of the contributors: their
	 * allocations and absences between the dates, their resource details and work location.
	 *
	 * @param context the context to keep what is read for, or null
	 * @param useCache whether what is read may be kept for later calls
	 */
	DTO_ContributorInfo[] fetchContributorInfo2(IContributorHandle[] contributors, Timestamp startDate, Timestamp endDate, ComputeCapacityContext context, boolean useCache) throws TeamRepositoryException;

	/**
	 * As {@link #fetchContributorInfo2}, for a plan of the team (the owner) in the project area.
	 */
	DTO_ContributorInfo[] fetchContributorInfo3(IContributorHandle[] contributors, Timestamp startDate, Timestamp endDate, IProjectAreaHandle projectArea, IProcessAreaHandle owner, boolean useCache) throws TeamRepositoryException;

	/** The work location of a team or project area, or null. */
	IWorkLocationDefinition findWorkLocation(IProcessArea processArea) throws TeamRepositoryException;

	/** Saves the allocations (working copies) and gives the saved ones, in the same order. */
	IWorkResourceDetails[] saveWorkDetails(IWorkResourceDetails[] workDetails) throws TeamRepositoryException;
}
