// Stand-in for the team platform's data query result: the rows of the query.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataRow;

public interface IDataQueryResult {

	boolean hasNext() throws TeamRepositoryException;

	IDataRow nextDataRow() throws TeamRepositoryException;

	boolean isClosed();

	void close();
}
