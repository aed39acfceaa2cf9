// Stand-in for the team platform's factory of iterators that fetch items a handle at a time.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.NoSuchElementException;

public final class ItemServiceIteratorFactory {

	public static final ItemServiceIteratorFactory INSTANCE = new ItemServiceIteratorFactory();

	private ItemServiceIteratorFactory() {
	}

	/** Fetches the items of the handles in their order, each when the iterator reaches it. */
	public IItemServiceIterator createFetchItemsIterator(final IRepositoryItemService service, final IItemHandle[] handles, final String[] profile) {
		return new IItemServiceIterator() {
			private int fNext;

			public boolean hasNext() {
				return fNext < handles.length;
			}

			public IItem next() throws TeamRepositoryException {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return service.fetchItem(handles[fNext++], profile);
			}
		};
	}
}
