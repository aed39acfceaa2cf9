// Stand-in for the work item component's iterator over query results.
package com.ibm.team.workitem.common;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface QueryIterator<T> {

	boolean hasNext(IProgressMonitor monitor) throws TeamRepositoryException;

	T next(IProgressMonitor monitor) throws TeamRepositoryException;

	void close();
}
