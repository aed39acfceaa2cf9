/*
 * Caches project areas, development lines and iterations fetched from the repository, and serves
 * later fetches of them from memory after a state-id check against the repository. An item is
 * cached only when its chain up to a project area is known: a development line needs its project
 * area property, and an iteration needs its development line already cached. fDependendItems
 * records, per project area handle, which lines and iterations were cached under it, so
 * invalidating the project area evicts them too. Other item types pass straight through to the
 * repository. The nested PlanningProcessStore exposes process queries for a project area through
 * the same store.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.ItemFetchUtils;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.common.service.util.RepositoryItemUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

public class PlanningItemStore implements IPlanningItemStore
{
	/**
	 * Fixed on, so every cache hit costs a state-id fetch from the repository before the cached
	 * copy is returned.
	 */
	private static final boolean CHECK_STATE = true;

	/**
	 * Thin adapter that passes configuration and permission queries to the wrapped server process;
	 * the progress monitors are not used.
	 */
	public static class PlanningProcessStore implements IPlanningProcessStore
	{
		public IServerProcess fProcess;
        private final PlanningItemStore fPlanningItemStore;

		public PlanningProcessStore(PlanningItemStore planningItemStore, IServerProcess process)
		{
			fPlanningItemStore = planningItemStore;
			fProcess = process;
		}

		public IProjectArea getProjectArea()
		{
			return fProcess.getProjectArea();
		}

		public IProcessConfigurationData findProcessConfiguration(String configurationDataPoint, IProgressMonitor monitor) throws TeamRepositoryException
		{
			return fProcess.getProjectConfigurationData(configurationDataPoint);
		}

		public boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions, IProgressMonitor monitor) throws TeamRepositoryException
		{
			return fProcess.getPermittedActions(processArea, operationId, actions);
		}

		public IPlanningItemStore getPlanningItemStore()
		{
			return this.fPlanningItemStore;
		}
	}
	private static final Log fgLogger = LogFactory.getLog(PlanningItemStore.class);

    /**
     * Fetches only the state id, for checking whether a cached copy is still current.
     */
    private static final String[] STATEID_PROFILE = new String[] {IItem.STATE_ID_PROPERTY};
    /**
     * Marks a fetch whose property set is unknown; replaceCachedItem compares against this exact
     * array instance, so callers must pass the constant itself and not another empty array.
     */
    private static final String[] UNKNOWN_PROFILE = new String[0];

	private final IRepositoryItemService fRepository;
	private final ItemMap<IItemHandle, IItem> fCache;
	/**
	 * Maps a project area handle to the development lines and iterations cached under it; entries
	 * are added in cacheDependend and cleared on invalidate.
	 */
	private final ItemMap<IItemHandle, ItemSet<IItemHandle>> fDependendItems;
	private final IProcessServerService fProcessServerService;
	private ItemStoreProfiler fProfiler;



	public PlanningItemStore(IRepositoryItemService repository, IProcessServerService processServerService)
	{
		fRepository = repository;
		fProcessServerService = processServerService;
		fCache = new ItemHashMap<IItemHandle,IItem>(CMode.CURRENT_HANDLEONLY);
		fDependendItems = new ItemHashMap<IItemHandle, ItemSet<IItemHandle>>(CMode.CURRENT_HANDLEONLY);
		if (fgLogger.isDebugEnabled())
		{
			// Profiling is on only if debug logging is enabled when the store is built; later
			// changes to the log level neither create nor drop the profiler.
			fProfiler = new ItemStoreProfiler();
		}
	}

	public boolean hasCached(IItemHandle handle, String[] properties) throws TeamRepositoryException
	{
		if (getFromCache(handle, properties) != null)
		{
			return true;
		}
		return false;
	}


	/**
	 * A cached copy with the requested properties is returned only if its state id still matches
	 * the repository. Otherwise the item is fetched and offered to the cache, which keeps it only
	 * if it is cachable.
	 */
	public IItem fetchItem(IItemHandle handle, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException
	{
		long time = System.currentTimeMillis();
		IItem result = checkCachedState(handle, properties);
		if (result == null)
		{
			result = fRepository.fetchItem(handle, properties);
			boolean gotCached = cache(result);
			if (fProfiler != null)
			{
				fProfiler.addFetch(handle, properties, gotCached, false, System.currentTimeMillis()-time);
			}
		}
		else if (fProfiler != null)
		{
			fProfiler.addCacheHit(handle, properties, false);
		}
		return result;
	}





	public boolean cache(IItem item)
	{
		return cache(item, UNKNOWN_PROFILE);
	}

	/**
	 * Returns true whenever the item is of a cachable kind, even if it was not stored. An existing
	 * complete copy is kept as it is, and an incomplete one is overwritten, so a partial fetch
	 * never displaces a complete copy.
	 */
	private boolean cache(IItem item, String[] properties)
	{
		if (isCachable(item))
		{
			synchronized (this)
			{
				IItem existing = fCache.get(item);
				if (existing != null)
				{
					if (existing.isComplete())
					{
						return true;
					}
					replaceCachedItem(existing, item, properties);
				}
				if (cacheDependend(item))
				{
					fCache.put(item.getItemHandle(), item);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Only writes a debug line naming the item type and the old and new property sets; the map
	 * entry itself is overwritten by the caller's put. Returns early when either property set
	 * cannot be derived.
	 */
	private void replaceCachedItem(IItem existing, IItem target, String[] itemProperties)
	{
		if (itemProperties == UNKNOWN_PROFILE)
		{
			itemProperties = ItemFetchUtils.getFetchItemProperties(target);
		}
		if (itemProperties == null)
		{
			return;
		}
		String[] properties = ItemFetchUtils.getFetchItemProperties(existing);
		if (properties == null)
		{
			return;
		}
		fgLogger.debug(new StringBuilder("Replace ").append(existing.getItemType().getName()).append(" (").append(ItemStoreProfiler.propertiesToString(properties)).append(") with (").append(ItemStoreProfiler.propertiesToString(itemProperties)).toString());
	}

	/**
	 * An iteration whose development line is cached is added to that line's project area set, and
	 * a development line goes straight into its project area's set. A project area has no key and
	 * is cached without being recorded. Returns false only for an iteration whose development line
	 * is no longer cached.
	 */
	private boolean cacheDependend(IItem itemToCache)
	{
		IItemHandle key = null;
		IItem item = itemToCache;
		if (item instanceof IIteration)
		{
			item = fCache.get(((IIteration)item).getDevelopmentLine());
			if (item == null)
			{
				return false;
			}
		}
		if (item instanceof IDevelopmentLine)
		{
			key = ((IDevelopmentLine)item).getProjectArea();
		}
		if (key != null)
		{
			ItemSet<IItemHandle> coll = fDependendItems.get(key);
			if (coll == null)
			{
				coll = new ItemHashSet<IItemHandle>(CMode.CURRENT_HANDLEONLY);
				fDependendItems.put(key, coll);
			}
			coll.add(itemToCache);
		}
		return true;
	}

	private static final String DEVLINE_PROJECTAREA_PROPERTY = ProcessCommon.getPropertyName(IDevelopmentLine.class, "projectArea"); //$NON-NLS-1$

	private static final String ITERATION_DEVLINE_PROPERTY = ProcessCommon.getPropertyName(IIteration.class, "developmentLine"); //$NON-NLS-1$

	/**
	 * Iterations are cachable only after their development line, so fetching a line before its
	 * iterations lets both be cached. Fetched in the other order, the iterations are not stored.
	 */
	private synchronized boolean isCachable(IItem result)
	{
		if (result instanceof IProjectArea)
		{
			return true;
		}
		if (result instanceof IDevelopmentLine)
		{
			IDevelopmentLine developmentLine = (IDevelopmentLine)result;
			if (developmentLine.isPropertySet(DEVLINE_PROJECTAREA_PROPERTY) && developmentLine.getProjectArea() != null)
			{
				return true;
			}
			return false;
		}
		if (result instanceof IIteration)
		{
			IIteration iteration = (IIteration)result;
			if (iteration.isPropertySet(ITERATION_DEVLINE_PROPERTY) && fCache.containsKey(iteration.getDevelopmentLine()))
			{
				return true;
			}
			return false;
		}
		return false;
	}

	public IItem fetchCompleteItem(IItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException
	{
		return fetchItem(handle, IRepositoryItemService.COMPLETE, null);
	}


	/**
	 * Results stay aligned with handles: each slot holds either a validated cached item or, after
	 * the batch fetch, the fetched one. toFetch starts with every handle, and cached hits leave it
	 * only after their state ids are checked.
	 */
	public <T extends IItem> List<T> fetchItems(Collection<? extends IItemHandle> handles, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException
	{
		List<T> result = new ArrayList<T>(handles.size());
		List<IItem> toCheck = new LinkedList<IItem>();
		List<IItemHandle> toFetch = new LinkedList<IItemHandle>();
		for (IItemHandle handle : handles)
		{
			IItem cached = getFromCache(handle, properties);
			if (cached != null)
			{
				result.add((T) cached);
				toCheck.add(cached);
			}
			else
			{
				result.add(null);
			}
			toFetch.add(handle);
		}
		long time = System.currentTimeMillis();
		if (CHECK_STATE && !toCheck.isEmpty())
		{
			IItemHandle[] itemHandles = toCheck.toArray(new IItemHandle[toCheck.size()]);
	        IItem[] repositoryState = RepositoryItemUtil.fetchItems(itemHandles, STATEID_PROFILE, fRepository);
           	int repositoryIdx = repositoryState.length-1;
			// Walks backwards so that removing index idx from toFetch does not shift positions
			// still to be visited, and repositoryState, which follows toCheck order, is consumed
			// from its end. Example: handles A, B, C with A and C cached and current give [sA,
			// sC]; C removes toFetch[2] and A removes toFetch[0], leaving only B. A stale slot is
			// set to null and keeps its handle for refetch.
			for(int idx=(result.size()-1); idx>=0; idx--)
			{
				IItem cached = result.get(idx);
				if (cached != null)
				{
		            if (cached.sameStateId(repositoryState[repositoryIdx--]))
		            {
		            	toFetch.remove(idx);
		            }
		            else
		            {
		            	result.set(idx, null);
		            }
				}
			}
		}
		if (fgLogger.isDebugEnabled())
		{
			for (IItem curr : result)
			{
				if (curr != null && fProfiler != null)
				{
					fProfiler.addCacheHit(curr, properties, true);
				}
			}
		}
		if (!toFetch.isEmpty())
		{
			//we cache the result
			IItemHandle[] itemHandles = toFetch.toArray(new IItemHandle[toFetch.size()]);
	        IItem[] fetched = RepositoryItemUtil.fetchItems(itemHandles, properties, fRepository);
	        // Average time per fetched item, which also includes the state-id check above.
	        long timeSpent = (System.currentTimeMillis()-time)/toFetch.size();
	        // Fetched items fill the null slots in order, which relies on the fetch returning one
	        // item per handle in toFetch order.
	        for (int idx = 0, fetchedIdx = 0; idx < result.size(); idx++)
	        {
	        	if (result.get(idx) == null)
	        	{
	        		IItem element = fetched[fetchedIdx++];
					result.set(idx, (T) element);
					boolean gotCached = cache(element);
					if (fProfiler != null)
					{
						fProfiler.addFetch(element, properties, gotCached, true, timeSpent);
					}
	        	}
	        }
		}
		else
		{
			// everything was cached
			return result;
		}
		return result;
	}


	public <T extends IItem> List<T> fetchCompleteItems(Collection<? extends IItemHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException
	{
		return fetchItems(handles, IRepositoryItemService.COMPLETE, null);
	}

	/**
	 * Evicts the item and, when the handle is a project area key, every line and iteration cached
	 * under it. Invalidating a development line removes only the line and not its iterations,
	 * since only project areas are keys.
	 */
	public void invalidate(IItemHandle handle)
	{
		if (handle == null)
		{
			throw new IllegalArgumentException();
		}
		synchronized (this)
		{
			fCache.remove(handle);
			ItemSet<IItemHandle> dependents = fDependendItems.get(handle);
			if (dependents != null)
			{
				for (IItemHandle dep : dependents)
				{
					fCache.remove(dep);
				}
				dependents.clear();
			}
		}
	}


	/**
	 * Returns the cached copy only if it has every requested property; the monitor is held just
	 * for the map read.
	 */
	private IItem getFromCache(IItemHandle handle, String[] properties)
	{
		if (handle == null || handle.getItemId() == null)
		{
			throw new IllegalArgumentException();
		}
		IItem cached;
		synchronized (this)
		{
			cached = fCache.get(handle);
		}
		if (cached != null)
		{
			if (!hasProfile(cached, properties))
			{
				return null;
			}
			return cached;
		}
		return null;
	}

    private boolean hasProfile(IItem target, String[] properties)
	{
	    // Null properties ask for a complete item, while an empty array such as UNKNOWN_PROFILE
	    // matches any cached copy.
	    if (properties == null)
	    {
	        return target.isComplete();
	    }
		for (String property : properties)
		{
			if (!target.isPropertySet(property))
			{
				return false;
			}
		}
		return true;
	}

	private IItem checkCachedState(IItemHandle handle, String[] properties) throws TeamRepositoryException
	{
		IItem cached = getFromCache(handle, properties);
		if (cached != null)
		{
			if (CHECK_STATE)
			{
				IItem repositoryState = fRepository.fetchItem(handle, STATEID_PROFILE);
				// A changed state id evicts the item and its dependents, so the caller fetches a
				// fresh copy.
				if (!repositoryState.sameStateId(cached))
				{
					invalidate(handle);
					return null;
				}
			}
		}
		return cached;
	}

	public IPlanningProcessStore getProcessStore(IProcessAreaHandle processAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException
	{
		// Only projectArea is needed to find the server process, and fetching through the store
		// lets a project area be served from the cache.
		String[] profile = new String[] {ProcessCommon.getPropertyName(IProcessArea.class, "projectArea")}; //$NON-NLS-1$
		IProcessArea area = (IProcessArea) fetchItem(processAreaHandle, profile, null);


		return new PlanningProcessStore(this, fProcessServerService.getServerProcess(area));
	}
}
