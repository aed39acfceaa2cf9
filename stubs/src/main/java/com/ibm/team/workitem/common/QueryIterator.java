// Stand-in for the work item component's iterator over query results.
package com.ibm.team.workitem.common;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface QueryIterator<T> {

	boolean hasNext(IProgressMonitor monitor) throws TeamRepositoryException;

	T next(IProgressMonitor monitor) throws TeamRepositoryException;

	void close();

	/** The remaining results; the iterator is closed then. */
	default List<T> toList(IProgressMonitor monitor) throws TeamRepositoryException {
		List<T> result = new ArrayList<T>();
		try {
			while (hasNext(monitor)) {
				result.add(next(monitor));
			}
		} finally {
			close();
		}
		return result;
	}
}
