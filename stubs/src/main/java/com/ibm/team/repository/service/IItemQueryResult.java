// Stand-in for the team platform's item query result: the handles of the matching items.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IItemQueryResult {

	boolean hasNext() throws TeamRepositoryException;

	IItemHandle next() throws TeamRepositoryException;

	/** The same as next. */
	IItemHandle nextHandle() throws TeamRepositoryException;

	/** The handles not yet read. */
	IItemHandle[] toHandleArray() throws TeamRepositoryException;

	void close();
}
