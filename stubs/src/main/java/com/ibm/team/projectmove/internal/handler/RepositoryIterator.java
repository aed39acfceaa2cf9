// Stand-in for the project move's iterator over items of the repository.
package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface RepositoryIterator<T> {

	boolean hasNext() throws TeamRepositoryException;

	T next() throws TeamRepositoryException;

	void close();
}
