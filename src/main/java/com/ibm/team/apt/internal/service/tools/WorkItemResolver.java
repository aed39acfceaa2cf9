/*
 * Caches project-area and process-area lookups made through an IWorkItemServer: the OSLC plan item
 * binding, filtered categories, top-level plan item types, state id sets, combined workflow infos,
 * type icon URLs and workflows. It also resolves work items and their link hierarchies into
 * WorkItemInfo and LinkInfo results. Each cache fills on first request, and nothing in the class
 * removes entries, so an instance keeps its state for its whole life. For hierarchies,
 * resolveAllAndRecursiveChildInfosWithLinkType first maps each descendant to its top-level
 * ancestors, through one relation query or recursive link queries. It then resolves every
 * mentioned item in bulk and groups the results under the requested roots.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.DataInQuery;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.tools.LinkInfoQueries.EndPointQuery;
import com.ibm.team.apt.internal.service.tools.WorkItemInfo.Selector;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.ILinkClosureService;
import com.ibm.team.workitem.common.internal.linkClosure.query.BaseRelationQueryModel;
import com.ibm.team.workitem.common.internal.model.IImageContentService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.internal.util.ImageURLPool;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.labelproviders.LabelProviderUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class WorkItemResolver {

	/**
	 * Shared by every server call here, so those calls report no progress and cannot be cancelled
	 * through it.
	 */
	private static final IProgressMonitor MONITOR = new NullProgressMonitor();

	private final IWorkItemServer fWorkItemServer;
	private ItemMap<IProcessAreaHandle, TopLevelItemDescriptorManager> fTopLevelItemTypes;
	/**
	 * Holds the OSLC type binding for the "planItem" type, per project area.
	 */
	private ItemMap<IProjectAreaHandle, String> fOslcPlanItems;
	private ItemMap<IProcessAreaHandle, List<ICategory>> fCategories;
	/**
	 * Holds state ids from group 5 of the combined workflow infos, per project area; fClosedStates
	 * holds the same for group 2.
	 */
	private ItemMap<IProjectAreaHandle, Set<Identifier<IState>>> fOpenStates;
	private ItemMap<IProjectAreaHandle, Set<Identifier<IState>>> fClosedStates;
	private ItemMap<IProjectAreaHandle, ICombinedWorkflowInfos> fCombindWorkflowInfos;
	/**
	 * Keyed by the CombinedIdentifier of project area UUID, work item type id and state group, as
	 * built in getWorkItemImageURL.
	 */
	private Map<String, URL> fWorkItemImageURLs;
	/**
	 * Keyed by the CombinedIdentifier of project area UUID and work item type id.
	 */
	private Map<String, IWorkflowInfo> fWorkflowInfos;
	
	
	public WorkItemResolver(final IWorkItemServer workItemServer) {
		fWorkItemServer= workItemServer;
		
		fTopLevelItemTypes= new ItemHashMap<IProcessAreaHandle, TopLevelItemDescriptorManager>();
		fOpenStates= new ItemHashMap<IProjectAreaHandle, Set<Identifier<IState>>>();
		fClosedStates= new ItemHashMap<IProjectAreaHandle, Set<Identifier<IState>>>();
		fCombindWorkflowInfos= new ItemHashMap<IProjectAreaHandle, ICombinedWorkflowInfos>();
		
		fOslcPlanItems= new ItemHashMap<IProjectAreaHandle, String>(3);
		fCategories= new ItemHashMap<IProcessAreaHandle, List<ICategory>>(5);
		
		fWorkItemImageURLs= new HashMap<String, URL>();
		fWorkflowInfos= new HashMap<String, IWorkflowInfo>();
	}
	
	/**
	 * A null binding is stored as null, so the cache check fails again and the server is asked
	 * again on every later call for that project area.
	 */
	public String fetchOslcPlanItem(final IProjectAreaHandle projectArea) throws TeamRepositoryException {
		String planItem= fOslcPlanItems.get(projectArea);
		if (planItem == null) {
			planItem= fWorkItemServer.getWorkItemConfiguration()
					.getOSLCTypeBinding(projectArea,
							"planItem", MONITOR); //$NON-NLS-1$
			fOslcPlanItems.put(projectArea, planItem);
		}
		return planItem;
	}
	
	/**
	 * Returns the cached list instance itself, so a caller that changes it changes what later
	 * calls return for that process area.
	 */
	public List<ICategory> fetchCategories(final IProcessAreaHandle processArea, final IAuditableCommon auditableCommon) throws TeamRepositoryException {
		List<ICategory> categories= fCategories.get(processArea);
		if (categories == null) {
			categories= CategoryFilterHelper.getFilteredCategories(processArea, auditableCommon, fWorkItemServer);
			fCategories.put(processArea, categories);
		}
		return categories;
	}
	
	/**
	 * Reads the "topLevelPlanWorkItemBinding" process configuration and adds one descriptor per
	 * element, built from its workitemType attribute. When no configuration exists, an empty
	 * manager is still cached, so the configuration is not read again.
	 */
	public TopLevelItemDescriptorManager fetchTopLevelItemTypes(final IProcessAreaHandle handle, final IPlanningItemStore itemStore)
			throws TeamRepositoryException {
		
		TopLevelItemDescriptorManager result= fTopLevelItemTypes.get(handle);
		if (result == null) {
			result= new TopLevelItemDescriptorManager();
			
			final IPlanningItemStore.IPlanningProcessStore process= itemStore.getProcessStore(handle, null);
			final IProcessConfigurationData data= process.findProcessConfiguration("com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding", MONITOR); //$NON-NLS-1$
			if (data != null) {
				for (final IProcessConfigurationElement binding : data.getElements()) {
					result.add(new TopLevelItemDescriptor(binding.getAttribute("workitemType"))); //$NON-NLS-1$
				}
			}
			fTopLevelItemTypes.put(handle, result);
		}
		return result;
	}
	
	/**
	 * Delegates to the project area, so all process areas of one project share a single cached
	 * set.
	 */
	public Set<Identifier<IState>> fetchOpenStates(final IProcessArea area) throws TeamRepositoryException {
		final IProjectAreaHandle projectArea= area.getProjectArea();
		return fetchOpenStates(projectArea);
	}
	
	/**
	 * Builds a HashSet from the state ids of group 5 for fast membership tests. It shares the
	 * combined workflow infos cache with fetchClosedStates, so only the first of the two calls
	 * reaches the server.
	 */
	public Set<Identifier<IState>> fetchOpenStates(final IProjectAreaHandle handle) throws TeamRepositoryException {
		final int groups= 5;
		Set<Identifier<IState>> result= fOpenStates.get(handle);
		if (result == null) {
			final ICombinedWorkflowInfos combinedWorkflowInfos= fetchCombinedWorkflowInfos(handle);
			result= new HashSet<Identifier<IState>>(Arrays.asList(combinedWorkflowInfos.getStateIds(groups)));
			fOpenStates.put(handle, result);
		}
		return result;
	}
	
	public Set<Identifier<IState>> fetchClosedStates(final IProcessArea area) throws TeamRepositoryException {
		final IProjectAreaHandle projectArea= area.getProjectArea();
		return fetchClosedStates(projectArea);
	}
	
	public Set<Identifier<IState>> fetchClosedStates(final IProjectAreaHandle handle) throws TeamRepositoryException {
		final int groups= 2;
		Set<Identifier<IState>> result= fClosedStates.get(handle);
		if (result == null) {
			final ICombinedWorkflowInfos combinedWorkflowInfos= fetchCombinedWorkflowInfos(handle);
			result= new HashSet<Identifier<IState>>(Arrays.asList(combinedWorkflowInfos.getStateIds(groups)));
			fClosedStates.put(handle, result);
		}
		return result;
	}
	
	/**
	 * A null result from the server is cached as null and is fetched again on the next call.
	 */
	public ICombinedWorkflowInfos fetchCombinedWorkflowInfos(final IProjectAreaHandle handle) throws TeamRepositoryException {
		ICombinedWorkflowInfos result= fCombindWorkflowInfos.get(handle);
		if (result == null) {
			result= fWorkItemServer.findCombinedWorkflowInfos(handle, MONITOR);
			fCombindWorkflowInfos.put(handle, result);
		}
		return result;
	}
	
	/**
	 * Runs a DataInQuery over a single handle, and the anonymous subclass writes the selected row
	 * into the one-slot array. If no row matches, because the item is absent or the selector's
	 * predicate excludes it, null is returned. If several rows came back, the last would win.
	 */
	public WorkItemInfo resolveWorkItemInfo(final IWorkItemHandle handle) throws TeamRepositoryException {
		final WorkItemInfo.Selector selector= new WorkItemInfo.Selector();
		final WorkItemInfo[] result= new WorkItemInfo[1];
		
		new DataInQuery<BaseWorkItemQueryModel.WorkItemQueryModel, IWorkItemHandle>(WorkItemQueryModel.ROOT) {
			protected void select(final IDataQuery query, final WorkItemQueryModel sampleItem) {
				selector.select(query, sampleItem);
			}
			
			// The item-id IN clause is built from the parameters, and the selector may then add
			// its own conditions to it.
			protected IPredicate createPredicate(final IDataQuery query, final WorkItemQueryModel queryModel, final List<Object> parameters) {
				fillParameters(parameters);
				
				final IPredicate predicate= queryModel.itemId()._in(createUUIDArgs());
				
				return selector.updatePredicate(predicate, parameters, queryModel);
			}
			
			@Override
			protected Object getQueryParameter(final IWorkItemHandle value) {
				return value.getItemId();
			}

			protected void accept(final IDataRow row) {
				result[0]= selector.createWorkItemInfo(row);
			}
		}.execute(fWorkItemServer.getAuditableCommon(), Collections.singletonList(handle));
		
		return result[0];
	}
	
	/**
	 * Links are collected in a map keyed by linkMode.getKey(info), so when several parent links
	 * share a key, only the last one accepted is kept. The returned list follows the map's
	 * iteration order, not the order of items.
	 */
	public List<LinkInfo> resolveParentLinks(final Collection<WorkItemInfo> items, final IProjectAreaHandle projectArea) throws TeamRepositoryException {
		final ItemMap<IWorkItemHandle, LinkInfo> map= new ItemHashMap<IWorkItemHandle, LinkInfo>();
		final LinkMode linkMode= LinkQueryDescriptor.WORK_ITEM_PARENT.getLinkMode();
		new EndPointQuery<WorkItemInfo>(Collections.singletonList(LinkQueryDescriptor.WORK_ITEM_PARENT), projectArea) {
			@Override
			protected Object getQueryParameter(final WorkItemInfo value) {
				return value.getHandle();
			}
			@Override
			protected void accept(final LinkInfo info) {
				final IWorkItemHandle key= linkMode.getKey(info);
				map.put(key, info);
			}
		}.execute(fWorkItemServer.getAuditableCommon(), items);
		
		final List<LinkInfo> result= new ArrayList<LinkInfo>(map.size());
		for (final LinkInfo linkInfo : map.values()) {
			result.add(linkInfo);
		}
		return result;
	}

	/**
	 * Every id in the ancestors map, whether descendant or ancestor, is resolved together with the
	 * requested handles in one bulk step. So the grouping step finds both roots and descendants
	 * among the resolved items.
	 */
	public List<WorkItemDescendantsPair> resolveAllAndRecursiveChildInfosWithLinkType(List<IWorkItemHandle> workItemHandles,
			final IAttribute attribute, final LinkQueryDescriptor hierarchyLinkDescriptor, final IProjectAreaHandle projectArea) throws TeamRepositoryException {
		final DescendantAncestorsMap ancestorsMap = buildDescendantAncestorsMap(workItemHandles, hierarchyLinkDescriptor, attribute, projectArea);
		Set<UUID> allWorkItemIds = new HashSet<UUID>();
		for (IWorkItemHandle handle : workItemHandles) {
			allWorkItemIds.add(handle.getItemId());
		}
		allWorkItemIds.addAll(ancestorsMap.getAll());
		List<WorkItemInfo> resolvedWorkItems = resolveWorkItems(allWorkItemIds, attribute);
		return buildWorkItemsDescendantsMap(workItemHandles, ancestorsMap, resolvedWorkItems);
	}

	/**
	 * Maps each descendant id to the ids it was linked under, and tracks every id that appeared on
	 * either side. addRelation does not deduplicate, so adding the same pair twice lists that
	 * ancestor twice.
	 */
	private static class DescendantAncestorsMap {
	
		private final Map<UUID, List<UUID>> fDescendant2Ancestors = new HashMap<UUID, List<UUID>>();
		private final Set<UUID> fMentioned = new HashSet<UUID>();
		
		public DescendantAncestorsMap() {
			
		}
		
		public void addRelation(final UUID descendant, final UUID ancestor) {
			List<UUID> ancestorsList = null;
			if (!fDescendant2Ancestors.containsKey(descendant)) {
				ancestorsList = new ArrayList<UUID>();
				fDescendant2Ancestors.put(descendant, ancestorsList);
			} else {
				ancestorsList = fDescendant2Ancestors.get(descendant);
			}
			ancestorsList.add(ancestor);
			fMentioned.add(descendant);
			fMentioned.add(ancestor);
		}
		
		/**
		 * Returns the live set, so addAll callers see every id added so far.
		 */
		public Set<UUID> getAll() {
			return fMentioned;
		}
		
		/**
		 * Returns the stored list itself, which later addRelation calls will grow. An unknown id
		 * gets a fresh empty list that is not stored.
		 */
		public List<UUID> getAncestorsFor(UUID descendant) {
			if (fDescendant2Ancestors.containsKey(descendant)) {
				return fDescendant2Ancestors.get(descendant);
			} else {
				return new ArrayList<UUID>();
			}		
		}	
	}

	/**
	 * The server-side relation query is used only for TARGET-mode links whose type is listed in
	 * ILinkClosureService.SUPPORTED_LINK_TYPES. Every other descriptor takes the recursive walk.
	 */
	private DescendantAncestorsMap buildDescendantAncestorsMap(List<IWorkItemHandle> workItemHandles,
			final LinkQueryDescriptor hierarchyLinkDescriptor, final IAttribute attribute, final IProjectAreaHandle projectArea) throws TeamRepositoryException {
		
		final DescendantAncestorsMap result = new DescendantAncestorsMap();		
		
		//Try the efficient server side query before manually doing the query recursively
		if (hierarchyLinkDescriptor.getLinkMode() == LinkMode.TARGET && ILinkClosureService.SUPPORTED_LINK_TYPES.contains(hierarchyLinkDescriptor.getLinkType())) {
			// Restricts relations to those whose target is one of the requested handles and whose
			// name equals the descriptor's link type.
			IPredicate relationPredicate = BaseRelationQueryModel.RelationQueryModel.ROOT.target().itemId()._inLargeList(asInListValueSource(workItemHandles));
			
			relationPredicate = relationPredicate._and(BaseRelationQueryModel.RelationQueryModel.ROOT.name()._eq(hierarchyLinkDescriptor.getLinkType()));
			
			IDataQuery relationQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(BaseRelationQueryModel.RelationQueryModel.ROOT);
			// Column 0 is the target id and column 1 the source id; the loop below reads them in
			// that order, treating the target as the parent.
			relationQuery.select(new ISelectionElement[] { BaseRelationQueryModel.RelationQueryModel.ROOT.target().itemId(), BaseRelationQueryModel.RelationQueryModel.ROOT.source().itemId() });
			relationQuery.filter(relationPredicate);
			
			QueryIterator<IDataRow> it1 = fWorkItemServer.getAuditableCommon().getDataRowQueryIterator(relationQuery, null, null, null);
			
			try {
				while (it1.hasNext(null))
				{
					final IDataRow row = it1.next(null);
					final UUID parent = row.getUUID(0);
					final UUID child = row.getUUID(1);
					result.addRelation(child, parent);
				}
			} finally {
				// Closing in finally releases the query iterator even when reading a row or adding
				// a relation throws.
				it1.close();
			}
		} else { //Fall back to a recursive solution
			buildDescendantAncestorsMapRecursively(workItemHandles, hierarchyLinkDescriptor, attribute, projectArea, result);
		}
		
		return result;
	}

	/**
	 * Each call queries one level of links for the given handles, records ancestors, and recurses
	 * on the descendants whose ancestor lists grew. The attribute is passed through unchanged to
	 * the next call.
	 */
	private void buildDescendantAncestorsMapRecursively(List<IWorkItemHandle> workItemHandles,
			final LinkQueryDescriptor hierarchyLinkDescriptor, final IAttribute attribute, final IProjectAreaHandle projectArea,
			DescendantAncestorsMap descendantAncestorMap) throws TeamRepositoryException {
		
		//Query for all the children of these handles using the provided link descriptor
		final List<LinkInfo> linkInfos = new ArrayList<LinkInfo>();
		// Handles are passed as query parameters as they are, unlike resolveParentLinks, which
		// passes the info's handle.
		new EndPointQuery<IWorkItemHandle>(Collections.singletonList(hierarchyLinkDescriptor), projectArea) {
			@Override
			protected Object getQueryParameter(final IWorkItemHandle value) {
				return value;
			}
			@Override
			protected void accept(final LinkInfo info) {
				linkInfos.add(info);
			}
		}.execute(fWorkItemServer.getAuditableCommon(), workItemHandles);
		
		//If we didn't find any, quit now
		if (linkInfos.isEmpty()) {
			// This is also the base case that ends the recursion once a level yields no links.
			return;
		}
		
		//Note for each new descendant its top-level ancestors: the ancestors of its parent if known,
		//otherwise the parent itself.
		List<IWorkItemHandle> targetHandles = new ArrayList<IWorkItemHandle>(linkInfos.size());
		for (LinkInfo linkInfo : linkInfos) {
			
			// In SOURCE mode the parent is the link target and the descendant is the source; in
			// any other mode the roles are reversed.
			IWorkItemHandle parent = hierarchyLinkDescriptor.getLinkMode() == LinkMode.SOURCE ? linkInfo.getTarget() : linkInfo.getSource();
			IWorkItemHandle descendant =  hierarchyLinkDescriptor.getLinkMode() == LinkMode.SOURCE ? linkInfo.getSource() : linkInfo.getTarget();
			
			// Copied before any addRelation call, because getAncestorsFor returns the live list
			// that addRelation grows. Without the copy, the containsAll check below would compare
			// the list with itself and never walk further.
			List<UUID> knownAncestors = new ArrayList<UUID>(descendantAncestorMap.getAncestorsFor(descendant.getItemId()));
			List<UUID> ancestors = descendantAncestorMap.getAncestorsFor(parent.getItemId()); //Are there further ancestors for this parent?
			// A descendant takes over its parent's recorded ancestors, so only the requested roots
			// end up as ancestors. Example: root A, links A→B and B→C. At the first level A has
			// none, so B gets [A]; at the next level B has [A], so C gets [A].
			if (ancestors.size() != 0) {
				for (UUID ancestor : ancestors) { //Add those ancestors as ancestors for this new descendant
					descendantAncestorMap.addRelation(descendant.getItemId(),ancestor);
				}
			} else { //If not just add the parent as ancestor for the descendant instead
				descendantAncestorMap.addRelation(descendant.getItemId(),parent.getItemId());
			}
			
			// A descendant is walked again only when it got an ancestor it did not have, so links
			// that form a cycle end the walk.
			if (!knownAncestors.containsAll(descendantAncestorMap.getAncestorsFor(descendant.getItemId()))) {
				targetHandles.add(descendant);
			}
		}
		
		//And now for all these children, query recursively.
		buildDescendantAncestorsMapRecursively(targetHandles, hierarchyLinkDescriptor, attribute, projectArea, descendantAncestorMap);
		
	}

	/**
	 * Builds one pair per requested root, attaches resolved descendants through the ancestors map,
	 * and returns the pairs in the order of workItemHandles. Duplicate handles share one pair,
	 * which is then added once per occurrence.
	 */
	private List<WorkItemDescendantsPair> buildWorkItemsDescendantsMap(List<IWorkItemHandle> workItemHandles,
			DescendantAncestorsMap ancestorsMap, List<WorkItemInfo> allResolvedWorkItems) {
		
		final Map<UUID, WorkItemDescendantsPair> descendantsMap = new HashMap<UUID, WorkItemDescendantsPair>();
		
		//Add all the requested work items as root of the map
		for (IWorkItemHandle handle : workItemHandles) {
			// Each pair starts with a null work item, which the next loop fills in when that root
			// was resolved.
			descendantsMap.put(handle.getItemId(), new WorkItemDescendantsPair(null));
		}

		//Put the resolved work items that are among the requested roots in their place
		for (WorkItemInfo workItemInfo : allResolvedWorkItems) {
			UUID itemId = workItemInfo.getHandle().getItemId();
			WorkItemDescendantsPair descendantsPair = descendantsMap.get(itemId);
			
			if (descendantsPair != null) {
				descendantsPair.setWorkItem(workItemInfo);
			}
		}
		
		//Now construct the map of all children for all roots
		for (WorkItemInfo workItemInfo : allResolvedWorkItems) {
			UUID itemId = workItemInfo.getHandle().getItemId();
			// Ancestor ids come from roots in both build paths: the requested targets in the query
			// path, and the requested handles passed down level by level in the recursive path. So
			// each lookup below finds a pair.
			for (UUID ancestorId : ancestorsMap.getAncestorsFor(itemId)) {
				WorkItemDescendantsPair ancestorData = descendantsMap.get(ancestorId);
				
				// Only consider when the ancestor is from the same Project Area as the work item in the result
				UUID myProjectAreaId = workItemInfo.getProjectArea().getItemId();
				UUID ancestorProjectAreaId = ancestorData.getWorkItem().getProjectArea().getItemId();
				
				// A descendant from a different project area than its root is not added to that
				// root.
				if (myProjectAreaId.equals(ancestorProjectAreaId))
					descendantsMap.get(ancestorId).addDescendant(workItemInfo);
			}
		}
		
		//Filter out any potential null entries (that is, requested items that are not in the repository)
		final List<WorkItemDescendantsPair> finalResult = new ArrayList<WorkItemDescendantsPair>(workItemHandles.size());	
		for (IWorkItemHandle handle : workItemHandles) {
			// Roots the resolve step did not return keep a null work item and are left out of the
			// result.
			WorkItemInfo workItemInfo = descendantsMap.get(handle.getItemId()).getWorkItem();
			if (workItemInfo != null)
				finalResult.add(descendantsMap.get(handle.getItemId()));
		}
		
		return finalResult;
	}
	
	/**
	 * Group 2 uses the type's dimmed icon, or the normal icon with dimming requested when the type
	 * has none, plus the WORKITEM_COMPLETE_OVR overlay at bottom left. Group 4 uses the normal
	 * icon with the WORKITEM_IN_PROGRESS_OVR overlay, and any other group uses the plain icon. An
	 * unknown type caches null, so it is looked up again next time.
	 */
	public URL getWorkItemImageURL(final IProjectAreaHandle projectArea, final String workItemTypeId, final int stateGroup) throws TeamRepositoryException {
		final String key= CombinedIdentifier.of(projectArea.getItemId().getUuidValue(), workItemTypeId, String.valueOf(stateGroup));
		URL url= fWorkItemImageURLs.get(key);
		if (url == null) {
			final IWorkItemType type= fWorkItemServer.findWorkItemType(projectArea, workItemTypeId, null);
			if (type != null) {
				final String repositoryURL= fWorkItemServer.getAuditableCommon().getPublicRepositoryURI();
				if (2 == stateGroup) {
					boolean dimIcon= false;
					URL dimmedIconUrl= type.getDimmedIconURL();
					if (dimmedIconUrl == null) {
						dimIcon= true;
						dimmedIconUrl= type.getIconURL();
					}
					url= LabelProviderUtils.getRemoteURL(dimmedIconUrl, 
							IImageContentService.OverlayPosition.BOTTOM_LEFT,
							ImageURLPool.WORKITEM_COMPLETE_OVR,
							dimIcon, repositoryURL);
				}
				else if (4 == stateGroup) {
					url= LabelProviderUtils.getRemoteURL(type.getIconURL(), 
							IImageContentService.OverlayPosition.BOTTOM_LEFT,
							ImageURLPool.WORKITEM_IN_PROGRESS_OVR,
							false, repositoryURL);
				}
				else {
					url= LabelProviderUtils.getRemoteURL(type.getIconURL(), repositoryURL);
				}
			}
			fWorkItemImageURLs.put(key, url);
		}
		return url;
	}
	
	/**
	 * Example: of 10 ids, if the query with the attribute returns 7, only the remaining 3 are
	 * queried again with a null attribute. Results list the first query's rows, then the fallback
	 * rows, and ids found by neither query are simply absent.
	 */
	private List<WorkItemInfo> resolveWorkItems(final Set<UUID> workItemIds, final IAttribute attribute) throws TeamRepositoryException {
		
		List<WorkItemInfo> result = resolveSomeWorkItems(workItemIds,attribute);
		
		//Work items not returned by the query with the attribute are resolved again without it.
		Set<UUID> inResult = new HashSet<UUID>();
		for (WorkItemInfo workItemInfo : result) {
			inResult.add(workItemInfo.getHandle().getItemId());
		}
		
		Set<UUID> remainingIds = new HashSet<UUID>();
		for (UUID workItemId : workItemIds) {
			if (!inResult.contains(workItemId)) {
				remainingIds.add(workItemId);
			}
		}
		
		if (remainingIds.size() > 0) {
			final List<WorkItemInfo> remainingResult = resolveSomeWorkItems(remainingIds, null);
			result.addAll(remainingResult);
		}	
		
		return result;
	}
	
	private List<WorkItemInfo> resolveSomeWorkItems(final Set<UUID> workItemIds, final IAttribute attribute) throws TeamRepositoryException {
		// The Selector decides the selected columns and may add conditions for the attribute. Its
		// parameter list is a throwaway here, because the ids go into the predicate through
		// _inLargeList.
		final Selector selector = new Selector(attribute);
		
		final IDataQuery workItemQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(WorkItemQueryModel.ROOT);
		selector.select(workItemQuery, WorkItemQueryModel.ROOT);
		
		IPredicate workItemPredicate = WorkItemQueryModel.ROOT.itemId()._inLargeList(asInListValueSource(workItemIds));
		workItemPredicate = selector.updatePredicate(workItemPredicate, new ArrayList<Object>(), WorkItemQueryModel.ROOT);
		
		workItemQuery.filter(workItemPredicate);
		
		// Rows are read in a loop and the iterator is closed in finally, even if
		// createWorkItemInfo throws.
		final QueryIterator<IDataRow> iterator = fWorkItemServer.getAuditableCommon().getDataRowQueryIterator(workItemQuery, null, null, null);
		
		final List<WorkItemInfo> result= new ArrayList<WorkItemInfo>();
		
		try {
			while(iterator.hasNext(null)) {
				final WorkItemInfo workItemInfo = selector.createWorkItemInfo(iterator.next(null));
				result.add(workItemInfo);
			}
		} finally {
			iterator.close();
		}
		return result;
	}
	
	/**
	 * Adapts the handle list to a one-pass value source of item ids, created from a single
	 * iterator. The source can therefore be consumed only once, and the list must not change while
	 * it is being read.
	 */
	private static IInListValueSource<UUID> asInListValueSource(final List<IWorkItemHandle> workItemHandles) {
		final Iterator<IWorkItemHandle> workItemHandleIterator = workItemHandles.iterator();
		return new IInListValueSource<UUID>() {
			
			public UUID next() throws TeamRepositoryException {
				return workItemHandleIterator.next().getItemId();
			}
			
			public boolean hasNext() throws TeamRepositoryException {
				return workItemHandleIterator.hasNext();
			}
			
		};
	}
	
	/**
	 * Same one-pass adapter as above, reading ids straight from the set's iterator.
	 */
	private static IInListValueSource<UUID> asInListValueSource(final Set<UUID> workItemIds) {
		final Iterator<UUID> workItemIdIterator = workItemIds.iterator();
		return new IInListValueSource<UUID>() {
			
			public UUID next() throws TeamRepositoryException {
				return workItemIdIterator.next();
			}
			
			public boolean hasNext() throws TeamRepositoryException {
				return workItemIdIterator.hasNext();
			}
			
		};
	}
	
	/**
	 * The monitor is used only when the cache misses. A null workflow is cached as null, so it is
	 * fetched again on every later call.
	 */
	public IWorkflowInfo getWorkflow(final String workItemTypeId, final IProjectAreaHandle projectAreaHandle, final IProgressMonitor monitor) throws TeamRepositoryException {
		final String key= CombinedIdentifier.of(projectAreaHandle.getItemId().getUuidValue(), workItemTypeId);
		IWorkflowInfo workflow= fWorkflowInfos.get(key);
		if (workflow == null) {
			workflow= fWorkItemServer.getWorkflow(workItemTypeId, projectAreaHandle, monitor);
			fWorkflowInfos.put(key, workflow);
		}
		return workflow;
	}

}
