// Stand-in for the team platform's server query service: item and data queries answered as one result.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;

public interface IServerQueryService {

	Object[] EMPTY_PARAMETERS = new Object[0];

	IItemQueryResult queryItems(IItemQuery query, Object[] parameters) throws TeamRepositoryException;

	IDataQueryResult queryData(IDataQuery query, Object[] parameters) throws TeamRepositoryException;
}
