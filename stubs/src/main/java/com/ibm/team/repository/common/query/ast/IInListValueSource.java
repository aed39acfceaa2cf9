// Stand-in for the team platform's source of the values of a large in-list.
package com.ibm.team.repository.common.query.ast;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IInListValueSource<T> {

	boolean hasNext() throws TeamRepositoryException;

	T next() throws TeamRepositoryException;
}
