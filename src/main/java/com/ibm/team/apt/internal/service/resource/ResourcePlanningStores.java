/*
 * Maps each compute capacity context to its own caching ResourcePlanningStore, created on first
 * use through a factory and dropped by end. Every store reports additions back to this object as
 * its AddCountListener. When the summed size of all stores reaches the configured limit, every
 * store is cleared at once, bounding cached entries across contexts.
 */
package com.ibm.team.apt.internal.service.resource;

import com.ibm.team.apt.common.resource.IResourcePlanningService;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Keeps one resource planning store per compute capacity context.
 */
public class ResourcePlanningStores implements StoreCache.AddCountListener {

	// one store per compute capacity context
	private volatile ConcurrentHashMap<IResourcePlanningService.ComputeCapacityContext, ResourcePlanningStore> fStores= new ConcurrentHashMap<IResourcePlanningService.ComputeCapacityContext, ResourcePlanningStore>();
	private final ReentrantReadWriteLock fStoresRWL = new ReentrantReadWriteLock();
	
	// the total number of cached entries in all stores at which all stores are cleared
	private final int fClearCacheSize;
	private static final int TRIGGER_ADD_COUNT_THRESHOLD= 1000;
	
	public ResourcePlanningStores(int clearCacheSize) {
		fClearCacheSize= clearCacheSize;
	}
	
	/**
	 * A read-locked lookup serves the common case, and the lookup is repeated under the write lock
	 * so two threads racing on the same new context create only one store. New stores are built
	 * with caching on and this object as their listener.
	 */
	public ResourcePlanningStore getOrCreate(IResourcePlanningService.ComputeCapacityContext context, IResourcePlanningStoreFactory factory) {
		ResourcePlanningStore store= null;
		fStoresRWL.readLock().lock();
		store= fStores.get(context);
		fStoresRWL.readLock().unlock();
		if (store == null) {
			fStoresRWL.writeLock().lock();
			try {
				store= fStores.get(context);
				if (store == null) {
					store= factory.createResourcePlanningStoreFactory(true).setAddCountListener(this);
					fStores.put(context, store);
				}
			} finally {
				fStoresRWL.writeLock().unlock();
			}
		}
		return store;
	}

	public void end(IResourcePlanningService.ComputeCapacityContext computeCapacityContext) {
		fStores.remove(computeCapacityContext);
	}
	
	@Override
	public void addCountReached() {
		if (getSize() >= fClearCacheSize) {
			clearAllStores();
		}
	}

	@Override
	public int triggerCountThreshold() {
		return TRIGGER_ADD_COUNT_THRESHOLD;
	}

	private void clearAllStores() {
		for (ResourcePlanningStore store : fStores.values()) {
			store.clear();
		}
	}

	private int getSize() {
		Collection<ResourcePlanningStore> stores= fStores.values();
		int totalSize= 0;
		for (ResourcePlanningStore store : stores) {
			totalSize+= store.size();
		}
		return totalSize;
	}
}
