/*
 * Carries one contributor's load: the contributor handle and the sum of estimates have setters,
 * while the open, closed and estimated work items are UUID lists that have getters only, with no
 * setters.
 */
package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * The load of a contributor: open, closed and estimated work items and the sum of the estimates.
 */
public interface DTO_ContributorLoad {

	IContributorHandle getContributor();

	void setContributor(IContributorHandle contributor);

	long getSumOfEstimates();

	void setSumOfEstimates(long sumOfEstimates);

	List<UUID> getOpenWorkItems();

	List<UUID> getClosedWorkItems();

	List<UUID> getEstimatedWorkItems();
}
