// Stand-in for the team platform's iterator over fetched items.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IItemServiceIterator {

	boolean hasNext();

	/** The next item; throws NoSuchElementException when there is none. */
	IItem next() throws TeamRepositoryException;
}
