/*
 * Groups one DTO_ContributorLoad per contributor for a team area and an iteration; the area and
 * the iteration are set by handle, while the list has a getter only.
 */
package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;

import java.util.List;

/**
 * The load of the members of a team in an iteration.
 */
public interface DTO_TeamLoad {

	IProcessAreaHandle getTeamMemberArea();

	void setTeamMemberArea(IProcessAreaHandle teamMemberArea);

	IIterationHandle getIteration();

	void setIteration(IIterationHandle iteration);

	List<DTO_ContributorLoad> getContributorLoads();
}
