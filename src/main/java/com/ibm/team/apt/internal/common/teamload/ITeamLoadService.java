/*
 * Declares the service call that returns the load of a process area's team in an iteration as a
 * DTO, and fails with a repository exception.
 */
package com.ibm.team.apt.internal.common.teamload;

import com.ibm.team.apt.internal.common.rcp.dto.DTO_TeamLoad;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Computes the load of the members of a team in an iteration.
 */
public interface ITeamLoadService {

	DTO_TeamLoad fetchTeamLoadInformation(IProcessAreaHandle processAreaHandle, IIterationHandle iterationHandle) throws TeamRepositoryException;
}
