// Stand-in for the team platform's query service: item queries answered a page at a time.
package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;

public interface IQueryService {

	Object[] EMPTY_PARAMETERS = new Object[0];

	IItemQueryPage queryItems(IItemQuery query, Object[] parameters, int pageSize) throws TeamRepositoryException;

	/** The page that starts at the position of the results the token names. */
	Object fetchPage(UUID token, int startPosition, int pageSize) throws TeamRepositoryException;
}
