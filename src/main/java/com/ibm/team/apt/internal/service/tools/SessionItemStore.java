/*
 * Caches items and per-process-area process stores for one session in front of a backing
 * IPlanningItemStore, and delegates to that store only on a miss. Every fetch first calls
 * getFromCache. getFromCache accepts a cached item only when it has every requested property, or
 * when it is complete if properties is null. On a miss the fetch goes to the backing store and
 * keeps the answer through cacheInSession. cache and invalidate act on both the session map and
 * the backing store. When a PerfMeter is given, cache hits and fetch timings are reported to its
 * profiler.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.ItemStoreProfiler;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Item cache placed in front of a resolving planning item store.
 * Items and process stores are kept in this session cache; requests
 * that cannot be served from the cache are passed to the backing store.
 */
public class SessionItemStore implements IPlanningItemStore {
    
    
    /**
     * Forwards project area, configuration and permission queries to the wrapped process store.
     * getPlanningItemStore returns the second argument instead, which getProcessStore sets to the
     * session store, so item fetches made through a process store keep using the session cache.
     */
    public static class SessionPlanningProcessStore implements IPlanningProcessStore {
        public SessionPlanningProcessStore(IPlanningProcessStore planningItemStore, IPlanningItemStore itemStore) {
            fPlanningItemStore = planningItemStore;
            fItemStore = itemStore;
        }

        @Override
        public IProjectArea getProjectArea() {
            return fPlanningItemStore.getProjectArea();
        }

        @Override
        public IProcessConfigurationData findProcessConfiguration(String configurationDataPoint, IProgressMonitor monitor)
                throws TeamRepositoryException {
            return fPlanningItemStore.findProcessConfiguration(configurationDataPoint, monitor);
        }

        @Override
        public boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions, IProgressMonitor monitor)
                throws TeamRepositoryException {
            return fPlanningItemStore.getPermittedActions(processArea, operationId, actions, monitor);
        }
        
        public IPlanningItemStore getPlanningItemStore() {
            return fItemStore;
        }


        private final IPlanningProcessStore fPlanningItemStore;
        public final IPlanningItemStore fItemStore;
    }

    
	private static final Log fgLogger = LogFactory.getLog(SessionItemStore.class);
	
	private final IPlanningItemStore fStore;
	
	/**
	 * Session item map keyed by handle. A complete entry is never overwritten (see
	 * cacheInSession), and entries are removed only by invalidate.
	 */
	private final ItemMap<IItemHandle, IItem> fItemCache = new ItemHashMap(CMode.CURRENT_HANDLEONLY);

	/**
	 * One wrapper per process area handle, created on first request and kept for the life of this
	 * object; nothing removes entries.
	 */
	private final ItemMap<IItemHandle, IPlanningProcessStore> fCachedProcessStores = new ItemHashMap(CMode.CURRENT_HANDLEONLY);
	

	/**
	 * Stays null when no PerfMeter is passed, which is why every profiling call is guarded.
	 */
	private ItemStoreProfiler fProfiler;
	
	public SessionItemStore(IPlanningItemStore resolvingStore, PerfMeter perfMeter) {
		fStore= resolvingStore;
		if(perfMeter != null){
			fProfiler = perfMeter.getItemStoreProfiler();
		}
	}

	/**
	 * Removes the entry from both caches so the next fetch of this handle has to go to the backing
	 * store.
	 */
	public void invalidate(IItemHandle handle) {
        fItemCache.remove(handle);
        fStore.invalidate(handle);
	}
	
	/**
	 * Can cache as a side effect, because getFromCache stores a handle that is itself an item with
	 * the requested properties; throws IllegalArgumentException for a null handle or id.
	 */
	public boolean hasCached(IItemHandle handle, String[] properties) throws TeamRepositoryException {
        if (getFromCache(handle, properties) != null) {
		    return true;
		}
		return false;
	}

	/**
	 * Returns true whatever the backing store's cache call returns.
	 */
	public boolean cache(IItem item) {
		cacheInSession(item);
		fStore.cache(item);
		return true;
	}

	public void cacheInSession(IItem item) {
		IItem cached = fItemCache.get(item);
		// A complete entry wins; otherwise the new item replaces the old one, even if it carries
		// fewer properties.
		if (cached != null && cached.isComplete()) {
			// a complete item is already cached
			return;
		}
		fItemCache.put(item.getItemHandle(), item);		
	}
	
	/**
	 * A null properties array means the whole item and requires isComplete, while an empty array
	 * matches any cached item. Example: {"summary","owner"} with owner unset gives false.
	 */
	private boolean hasPropertiesSet(IItem cached, String[] properties) {
        if (properties == null) {
            return cached.isComplete();
        }
        for (int i= 0; i < properties.length; i++) {
            if (!cached.isPropertySet(properties[i])) {
                return false;
            }
        }
        return true;
    }
	
	
	/**
	 * Throws IllegalArgumentException for a null handle or id. If the handle object is already an
	 * item holding the requested properties, it is cached in both stores and returned without a
	 * fetch. Null tells the caller to fetch.
	 */
	protected IItem getFromCache(IItemHandle handle, String[] properties) {
        if (handle == null || handle.getItemId() == null)
            throw new IllegalArgumentException();

        IItem cached = fItemCache.get(handle);
        if (cached != null && (hasPropertiesSet(cached, properties))) {
            return cached;
        }
        if (handle instanceof IItem && hasPropertiesSet((IItem) handle, properties)) {
            // the handle itself is an item with the requested properties
            cache((IItem) handle);
            return (IItem) handle;
        }
        return null;
	}
	
	@Override
    public IItem fetchItem(IItemHandle itemHandle, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException {
		// The start time is taken before the cache lookup, so the reported duration includes the
		// miss check.
		long time = System.nanoTime();
        IItem item = getFromCache(itemHandle, properties);

        if (item != null) {
        	if(fProfiler !=null){
        		fProfiler.addCacheHit(itemHandle, properties,false);
        	}
            return item;
        }
        // On a miss the returned item goes only into the session map, not back through cache().
        item = fStore.fetchItem(itemHandle, properties, monitor);
        cacheInSession(item);
        if(fProfiler !=null){
    		fProfiler.addFetch(itemHandle, properties,true, false, System.nanoTime()-time);
    	}
        return item;
    }

	@Override
    public IItem fetchCompleteItem(IItemHandle itemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Null properties means only a complete cached item is served.
    	return this.fetchItem(itemHandle, null, monitor);
    }

    /**
     * Keeps input order. Hits fill their slots and are removed from a copy of the handle list, and
     * the remaining handles go to the backing store in one call. Example: A,B,C with B cached
     * gives [null,B,null], the store is asked for [A,C], and its [a,c] fill slots 0 and 2. The
     * returned list comes from Arrays.asList, so it has a fixed size.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends IItem> List<T> fetchItems(Collection<? extends IItemHandle> itemHandles, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException {
        long time      = System.nanoTime();
        List<IItemHandle> itemHandles2   = new ArrayList<IItemHandle>(itemHandles);
        int len           = itemHandles2.size();
        IItem[] result = new IItem[len];
        int total = len;
        if (len > 0) {
            ListIterator<IItemHandle> iter = itemHandles2.listIterator();
            int index = 0;
            
            while (iter.hasNext()) {
                IItemHandle handle = iter.next();
                IItem item          = getFromCache(handle, properties);

                if (item != null) {
                    result[index] = item;
                    iter.remove();
                    if(fProfiler != null){
                    	fProfiler.addCacheHit(handle, properties,true);
                    }
                    total--;
                }
                // Advances for every handle, hit or not, so index keeps matching original
                // positions even though hits are removed from itemHandles2.
                index++;
            }

            // Still called when every handle was a hit, with an empty list.
            List<IItem> missingItems = fStore.fetchItems(itemHandles2, properties,monitor);

            if (!missingItems.isEmpty()) {
                Iterator<IItem> iter2 = missingItems.iterator();

                // Fills empty slots in order, so the backing results are taken to be one per
                // requested handle in request order; a null entry leaves its slot null and is not
                // cached.
                for (int i= 0; i < len && iter2.hasNext(); i++) {
                    if (result[i] == null) {
                        IItem item = iter2.next();
                        result[i] = item;
                        if (item != null) {
                        	cacheInSession(item);
                        }
                        if(fProfiler != null){
                        	// Whole-call elapsed time divided by the miss count gives a per-item
                        	// average. Example: 3 handles, 1 hit, 40 ms gives total 2 and 20 ms
                        	// each.
                        	fProfiler.addFetch(item,properties, true, true, (System.nanoTime()- time)/total);
                        }
                    }
                }
            }
        }
        return (List<T>) Arrays.asList(result);
    }

	@Override
	public <T extends IItem> List<T> fetchCompleteItems(Collection<? extends IItemHandle> itemHandles, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return fetchItems(itemHandles, null, monitor);
	}

    @Override
    public IPlanningProcessStore getProcessStore(IProcessAreaHandle ph, IProgressMonitor monitor) throws TeamRepositoryException {
        // The first request per process area asks the backing store and wraps the result with this
        // session store; later requests get the same wrapper.
        IPlanningItemStore.IPlanningProcessStore process = fCachedProcessStores.get(ph);
        if (process == null) {
            process = new SessionPlanningProcessStore(fStore.getProcessStore(ph, monitor), this);
            fCachedProcessStores.put(ph, process);
        }
        return process;
    }

	public String getProfileInfo() {
		if(fProfiler != null){
			return fProfiler.toString();
		}
		// Returned when no PerfMeter was given.
		return "";
	}

}
