/*
 * Fetches repository items for an array of handles through the repository item service. Requests
 * of 2048 or more handles are split into successive batches of at most 2048, and the results are
 * joined in input order.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ItemFetchHelper {

	private final IRepositoryItemService	fRepositoryItemService;

	public ItemFetchHelper( IRepositoryItemService repositoryItemService ) {
		super();
		fRepositoryItemService= repositoryItemService;
	}

	public IItem[] fetchItems( IItemHandle[] itemHandles, String[] properties ) throws TeamRepositoryException {
		// Fewer than 2048 handles go in one call; for example, 5000 handles are fetched as 2048,
		// 2048 and 904.
		if( itemHandles.length < 2048 ) {
			return doFetchItems( itemHandles, properties );
		}
		else {
			return batchFetchItems( itemHandles, properties );
		}
	}

	private IItem[] batchFetchItems( IItemHandle[] itemHandles, String[] properties ) throws TeamRepositoryException {
		// A modifiable copy is needed because the loop clears subList views of it, which the
		// fixed-size Arrays.asList view cannot do.
		List<IItemHandle> handlesToFetch= new ArrayList<IItemHandle>( Arrays.asList( itemHandles ) );
		List<IItem> fetchedItems= new ArrayList<IItem>( itemHandles.length );
		while( !handlesToFetch.isEmpty() ) {
			int batchSize= Math.min( handlesToFetch.size(), 2048 );
			List<IItemHandle> batch= handlesToFetch.subList( 0, batchSize );
			fetchedItems.addAll( Arrays.asList( doFetchItems( batch, properties ) ) );
			// Clearing the subList view removes those handles from handlesToFetch, which is what
			// ends the loop.
			batch.clear(); // this should clear handlesToFetch as well
		}
		return fetchedItems.toArray( new IItem[fetchedItems.size()] );
	}

	private IItem[] doFetchItems( Collection<IItemHandle> itemHandles, String[] properties ) throws TeamRepositoryException {
		// The subList is copied to an array before batchFetchItems clears it.
		return doFetchItems( itemHandles.toArray( new IItemHandle[itemHandles.size()] ), properties );
	}
	
	private IItem[] doFetchItems( IItemHandle[] itemHandles, String[] properties ) throws TeamRepositoryException {
		return fRepositoryItemService.fetchItems( itemHandles, properties );
	}

}
