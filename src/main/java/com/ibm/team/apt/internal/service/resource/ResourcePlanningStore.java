/*
 * Caches three server lookups (development lines per process area, resource details per
 * contributor, and non-archived process areas per contributor), each in its own StoreCache guarded
 * by its own read/write lock. Every getter goes through readAndLoad: a Reader collects cache hits
 * into the result and records misses under the read lock. Then, only when misses exist, a
 * ConditionalWriter loads them from the server services under the write lock and adds them to both
 * the result and the cache. Contributor-keyed lookups share this path through loadCachedItems,
 * with a Loader supplying the query; size and clear span all three caches.
 */
package com.ibm.team.apt.internal.service.resource;

import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IContributorResourceDetailsHandle;
import com.ibm.team.apt.internal.common.resource.model.query.BaseContributorResourceDetailsQueryModel;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemAwareMap;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ResourcePlanningStore {
	
	/**
	 * Initial capacity of each contributor's set of process areas built in getProcessAreas.
	 */
	private static final int AVERAGE_TEAMS = 8;
	
	private final IProcessServerService fProcessServerService;
	private final IAuditableServer fAuditableServer;
	private final IRepositoryItemService fRepositoryItemService;
	
	/**
	 * Each cache has its own lock, so loading one kind of data does not block reads of the other
	 * two.
	 */
	private volatile StoreCache<IProcessArea, ItemCollection<IDevelopmentLineHandle>> fDevelopmentLinesByProcessArea;
	private final ReentrantReadWriteLock fDevelopmentLinesRWL = new ReentrantReadWriteLock();
	
	private volatile StoreCache<IContributorHandle, IContributorResourceDetails> fResourceDetailsByContributor;
	private final ReentrantReadWriteLock fResourceDetailsRWL = new ReentrantReadWriteLock();
	
	private volatile StoreCache<IContributorHandle, ItemCollection<IProcessArea>> fTeamAreasByContributor;
	private final ReentrantReadWriteLock fTeamAreasRWL = new ReentrantReadWriteLock();

	public ResourcePlanningStore(IProcessServerService processServerService, IAuditableServer auditableServer, IRepositoryItemService repositoryItemService, boolean cache) {
		fProcessServerService = processServerService;
		fAuditableServer = auditableServer;
		fRepositoryItemService = repositoryItemService;
		fDevelopmentLinesByProcessArea = StoreCache.createCache(cache);
		fResourceDetailsByContributor = StoreCache.createCache(cache);
		fTeamAreasByContributor = StoreCache.createCache(cache);
	}
	
	/**
	 * Registers the same listener on all three caches and returns this store so the call can be
	 * chained after creation, as ResourcePlanningStores does.
	 */
	public ResourcePlanningStore setAddCountListener(StoreCache.AddCountListener listener) {
		fDevelopmentLinesByProcessArea.setAddListener(listener);
		fResourceDetailsByContributor.setAddListener(listener);
		fTeamAreasByContributor.setAddListener(listener);
		return this;
	}
	
	/**
	 * Returns an entry for every requested area. Misses are filled by area type: a project area
	 * takes all its development lines, a team area takes the single line from the process server
	 * service or none, and any other area gets an empty list. Empty lists are cached too, so an
	 * area without lines is not looked up again.
	 */
	public ItemAwareMap<IProcessArea, ItemCollection<IDevelopmentLineHandle>> getDevelopmentLines(final ItemCollection<IProcessArea> areas) throws TeamRepositoryException {
		final ItemAwareMap<IProcessArea, ItemCollection<IDevelopmentLineHandle>> result= new ItemHashMap<IProcessArea, ItemCollection<IDevelopmentLineHandle>>();
		final ItemHashSet<IProcessArea> missingAreas= new ItemHashSet<IProcessArea>();
		readAndLoad(new Reader() {
			@Override
			public void read() {
				for (IProcessArea processArea : areas) {
					ItemCollection<IDevelopmentLineHandle> lines= fDevelopmentLinesByProcessArea.get(processArea);
					if (lines == null) {
						missingAreas.add(processArea);
					} else {
						result.put(processArea, lines);
					}
				}
			}
		}, new ConditionalWriter() {
			@Override
			public boolean applies() {
				return !missingAreas.isEmpty();
			}
			@Override
			public void write() throws TeamRepositoryException {
				// missingAreas was filled by the reader, which ran before this writer, so it holds
				// only areas that were absent from the cache at read time.
				for (IProcessArea processArea : missingAreas) {
					ItemCollection<IDevelopmentLineHandle> lines= ItemCollections.emptyList();	
					if (processArea instanceof IProjectArea) {
						lines= new ItemArrayList<IDevelopmentLineHandle>(Arrays.asList((((IProjectArea) processArea).getDevelopmentLines())));
					} else if (processArea instanceof ITeamArea) {
						IDevelopmentLineHandle line= fProcessServerService.getDevelopmentLine(processArea);
						if (line != null) {
							lines= ItemCollections.singleton(line);
						}
					}
					result.put(processArea, lines);
					fDevelopmentLinesByProcessArea.put(processArea, lines);
				}
			}
		}, fDevelopmentLinesRWL);
		return result;
	}

	/**
	 * Declaring the area as IProcessArea lets ItemCollections.singleton produce the collection
	 * type getDevelopmentLines takes. getDevelopmentLines puts an entry for every requested area,
	 * so the get returns a collection; its first handle is returned cast to IDevelopmentLine, or
	 * null when it is empty.
	 */
	public IDevelopmentLine getTeamDevelopmentLine(ITeamArea area) throws TeamRepositoryException {
		IProcessArea processArea= area;
		Iterator<IDevelopmentLineHandle> iterator= getDevelopmentLines(ItemCollections.singleton(processArea)).get(processArea).iterator();
		return iterator.hasNext() ? (IDevelopmentLine) iterator.next() : null;
	}
	
	/**
	 * Contributors with cached details are answered from the cache; the rest are fetched in one
	 * query matching details whose owner's item id is in the in-list built from the missing
	 * handles. A contributor with no stored details gets no entry in the result and, since nothing
	 * is cached for it, is queried again on the next call.
	 */
	public ItemAwareMap<IContributorHandle, IContributorResourceDetails> getResourceDetails(IContributorHandle[] contributors) throws TeamRepositoryException {
		ItemAwareMap<IContributorHandle, IContributorResourceDetails> result= loadCachedItems(contributors, fResourceDetailsByContributor, new Loader<IContributorResourceDetails>() {
			@Override
			public void load(ItemHashSet<IContributorHandle> missingContributors, ItemHashMap<IContributorHandle, IContributorResourceDetails> result) throws TeamRepositoryException {
				IItemQuery query= IItemQuery.FACTORY.newInstance(BaseContributorResourceDetailsQueryModel.ContributorResourceDetailsQueryModel.ROOT);
				IPredicate contributorPredicate= BaseContributorResourceDetailsQueryModel.ContributorResourceDetailsQueryModel.ROOT.owner().itemId()._inLargeList(ResourcePlanningServiceUtil.asInListValueSource(missingContributors));
				query= (IItemQuery) query.filter(contributorPredicate);
				QueryIterator<IContributorResourceDetailsHandle> handles= fAuditableServer.getItemQueryIterator(query, null, null, null);
				try {
					while (handles.hasNext(null)) {
						// Each handle is resolved with the full profile; result and cache are
						// keyed by the detail's owner rather than by the requested handle.
						IContributorResourceDetails detail= (IContributorResourceDetails) fAuditableServer.resolveAuditable(handles.next(null), IContributorResourceDetails.FULL_PROFILE, null);
						result.put(detail.getOwner(), detail);
						fResourceDetailsByContributor.put(detail.getOwner(), detail);
					}
				} finally {
					// Closing in finally releases the query iterator even when resolving a detail
					// throws.
					handles.close();
				}
			}
		}, fResourceDetailsRWL);
		return result;
	}

	/**
	 * Finds the non-archived process areas whose contributors include any uncached contributor,
	 * fetched complete and without duplicates, then indexes each area under every one of its
	 * members. Example: uncached A is requested and area T has members A and B; the result gets A
	 * to {T} and B to {T}, but only A's set is cached. So the result can hold contributors that
	 * were not asked for, and a contributor in no area gets no entry and is queried again next
	 * time.
	 */
	public ItemAwareMap<IContributorHandle, ItemCollection<IProcessArea>> getProcessAreas(ItemCollection<IContributorHandle> contributors) throws TeamRepositoryException {
		ItemAwareMap<IContributorHandle, ItemCollection<IProcessArea>> result= loadCachedItems(contributors.toArray(new IContributorHandle[contributors.size()]), fTeamAreasByContributor, new Loader<ItemCollection<IProcessArea>>() {
			@Override
			public void load(ItemHashSet<IContributorHandle> missingContributors, ItemHashMap<IContributorHandle, ItemCollection<IProcessArea>> result) throws TeamRepositoryException {
				IItemQuery query= IItemQuery.FACTORY.newInstance(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT);
				IPredicate filter= BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT.contributors().itemId()._inLargeList(ResourcePlanningServiceUtil.asInListValueSource(missingContributors));
				filter= filter._and(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT.archived()._isFalse());
				query= (IItemQuery) query.filter(filter).distinct();
				QueryIterator<IProcessAreaHandle> processAreaHandles= fAuditableServer.getItemQueryIterator(query, null, null, null);
				try {
					while (processAreaHandles.hasNext(null)) {
						IProcessArea area= (IProcessArea) fRepositoryItemService.fetchItem(processAreaHandles.next(null), IRepositoryItemService.COMPLETE);
						for (IContributorHandle member : area.getMembers()) {
							ItemCollection<IProcessArea> collection= result.get(member);
							if (collection == null) {
								collection= new ItemHashSet<IProcessArea>(AVERAGE_TEAMS);
								result.put(member, collection);
								// Only requested, uncached contributors are cached, because other
								// members' sets are built only from areas that matched the
								// requested contributors and may lack some of their areas.
								if (missingContributors.contains(member)) {
									fTeamAreasByContributor.put(member, collection);
								}
							}
							collection.add(area);
						}
					}
				} finally {
					processAreaHandles.close();
				}
			}
		}, fTeamAreasRWL);
		return result;
	}

	/**
	 * Total entries across the three caches; ResourcePlanningStores compares the sum over all
	 * stores against its clear limit.
	 */
	public int size() {
		return fDevelopmentLinesByProcessArea.size() + fResourceDetailsByContributor.size() + fTeamAreasByContributor.size();
	}

	/**
	 * Empties all three caches, so later lookups reload from the server.
	 */
	public void clear() {
		fDevelopmentLinesByProcessArea.clear();
		fResourceDetailsByContributor.clear();
		fTeamAreasByContributor.clear();
	}
	
	/**
	 * Called by readAndLoad while the read lock is held.
	 */
	private interface Reader {
		void read();
	}
	
	/**
	 * applies is checked after the read lock is released; write runs only when it returns true,
	 * and then under the write lock.
	 */
	private interface ConditionalWriter {
		boolean applies();
		void write() throws TeamRepositoryException;
	}

	/**
	 * Fills result and cache for the contributors the read step did not find; called under the
	 * write lock.
	 */
	private interface Loader<V> {
		void load(ItemHashSet<IContributorHandle> missingContributors, ItemHashMap<IContributorHandle, V> result) throws TeamRepositoryException;
	}
	
	/**
	 * Shared read-then-load path for contributor-keyed caches: cache hits go straight into the
	 * result, and misses are collected and handed to the loader only when there is at least one.
	 */
	private <V> ItemAwareMap<IContributorHandle, V> loadCachedItems(final IContributorHandle[] contributors, StoreCache<IContributorHandle, V> cache, Loader<V> missingContributorsLoader, ReentrantReadWriteLock rwl) throws TeamRepositoryException {
		final ItemHashMap<IContributorHandle, V> result= new ItemHashMap<IContributorHandle, V>();
		final ItemHashSet<IContributorHandle> missingContributors= new ItemHashSet<IContributorHandle>();
		readAndLoad(new Reader() {
			@Override
			public void read() {
				for (IContributorHandle contributor : contributors) {
					V cachedItem= cache.get(contributor);
					if (cachedItem == null) {
						missingContributors.add(contributor);
					} else {
						result.put(contributor, cachedItem);
					}
				}
			}
		}, new ConditionalWriter() {
			@Override
			public boolean applies() {
				return !missingContributors.isEmpty();
			}
			@Override
			public void write() throws TeamRepositoryException {
				missingContributorsLoader.load(missingContributors, result);
			}
		}, rwl);
		return result;
	}
	
	/**
	 * The read lock is released before the write lock is taken because a ReentrantReadWriteLock
	 * cannot upgrade a held read lock; requesting the write lock while still holding the read lock
	 * would block forever.
	 */
	private void readAndLoad(Reader reader, ConditionalWriter conditionalWriter, ReentrantReadWriteLock rwl) throws TeamRepositoryException {
		try {
			rwl.readLock().lock();
			reader.read();
		} finally {
			rwl.readLock().unlock();
		}
		if (conditionalWriter.applies()) {
			try {
				rwl.writeLock().lock();
				conditionalWriter.write();
			} finally {
				rwl.writeLock().unlock();
			}
		}
	}
}
