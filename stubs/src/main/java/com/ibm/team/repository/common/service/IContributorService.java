// Stand-in for the team platform's contributor service.
package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IContributorService {

	/** The contributor with the user id; ItemNotFoundException when there is none. */
	IContributor fetchContributorByUserId(String userId) throws TeamRepositoryException;
}
