/*
 * Finds iteration plan records for a REST request by building one repository item query over plan
 * records, scoped to the project areas named directly or reached through a related team area,
 * development line or contributor. Filters for archived state, keywords, current and backlog
 * iterations, relationship type and configuration are ANDed onto a single predicate. Every input
 * argument created on the query gets its value appended to a shared parameter list in the same
 * order, and the list is passed positionally when the query runs. PLAN relationships take their
 * page from the iteration plan service instead, and paging continues through query tokens.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.api.common.query.RelationshipQueries;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.plantype.IBacklogIteration;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.NullProgressMonitor;

public class PlanSearcher {

    /**
     * Only used for debug tracing of the configuration filter.
     */
    private static final Log fgLogger = LogFactory.getLog(PlanSearcher.class);

    /**
     * Source of every server service; each getter below looks its service up again on every call.
     */
    private final AbstractService fService;
    /**
     * Used both to fetch complete items and to obtain the process store read for backlog
     * iterations.
     */
    private final IPlanningItemStore fItemStore;
    /**
     * Selects between the two sort orders applied when search builds its own query.
     */
    private final boolean fAscendingSort;

    public PlanSearcher(AbstractService service, IPlanningItemStore itemStore, boolean ascendingSort) {
        fService = service;
        fItemStore = itemStore;
        fAscendingSort = ascendingSort;
    }

    /**
     * Resumes an earlier result: the token is read as the query's UUID and the page at startIndex
     * is fetched. An IllegalArgumentException or QueryExpiredException, such as from a malformed
     * or expired token, yields null, so callers must treat null as no page and rerun search.
     */
    public IItemQueryPage searchWithToken(String token, int startIndex, int maxResults)
            throws TeamRepositoryException {
        try {
            UUID queryToken = UUID.valueOf(token);
            return (IItemQueryPage) getQueryService().fetchPage(queryToken, startIndex, maxResults);
        } catch (IllegalArgumentException e) {
            // ignore and move on
        } catch (QueryExpiredException e) {
            // ignore and move on
        }
        // Reached only through the two caught exceptions.
        return null;
    }

    /**
     * Shows archived plans and applies no configuration filter.
     */
    public IItemQueryPage search(String projectAreaId, String relationshipType, String relatedItemId,
            String keywords, boolean currentOnly, boolean includeBacklog, int startIndex, int maxResults,
            Collection<IItemHandle> additionalReferences) throws TeamRepositoryException {
        boolean showArchived = true;
        String configurationURI = null;
        return search(projectAreaId, relationshipType, relatedItemId, keywords, configurationURI, currentOnly,
                includeBacklog, showArchived, startIndex, maxResults, additionalReferences);
    }

    /**
     * Scopes to project areas, validates them, then ANDs each filter onto planPredicate. A value
     * is added to queryParams each time an argument is created, and that pairing must be kept by
     * any new filter.
     */
    public IItemQueryPage search(String projectAreaId, String relationshipType, String relatedItemId,
            String keywords, String configurationURI, boolean currentOnly, boolean includeBacklog,
            boolean showArchived, int startIndex, int maxResults,
            Collection<IItemHandle> additionalReferences) throws TeamRepositoryException {

        // determine project area
        ItemCollection<IProjectArea> projectAreas = new ItemHashSet<IProjectArea>(); 
        // projectAreaId wins over relationshipType. With no projectAreaId, a relationship type not
        // matched below, such as PLAN or an unknown one, adds nothing, so the method returns null
        // at the empty check instead of reaching the later branches.
        if (RestUtils.isParameterSet(projectAreaId)) {
            IItemHandle projectAreaHandle = RestUtils.createItemHandle(IProjectArea.ITEM_TYPE, projectAreaId);
            projectAreas.add((IProjectArea) fetchItem(projectAreaHandle));
        } else if (RestUtils.isParameterSet(relationshipType)) {
            if (RelationshipQueries.TEAM.getIdentifier().equals(relationshipType)
                    || RelationshipQueries.TEAMHIERARCHY.getIdentifier().equals(relationshipType)) {
                IItemHandle teamAreaHandle = RestUtils.createItemHandle(ITeamArea.ITEM_TYPE, relatedItemId);
                ITeamArea teamArea = (ITeamArea) fetchItem(teamAreaHandle);
                // The team area is fetched only to reach its owning project area.
                projectAreas.add((IProjectArea) fetchItem(teamArea.getProjectArea()));
            } else if (RelationshipQueries.DEVLINE.getIdentifier().equals(relationshipType)
                    || RelationshipQueries.PROJECT_DEVLINE.getIdentifier().equals(relationshipType)) {
                IItemHandle devLineHandle = RestUtils.createItemHandle(IDevelopmentLine.ITEM_TYPE, relatedItemId);
                IDevelopmentLine developmentLine = (IDevelopmentLine) fetchItem(devLineHandle);
                projectAreas.add((IProjectArea) fetchItem(developmentLine.getProjectArea()));
            } else if (RelationshipQueries.CONTRIBUTOR.getIdentifier().equals(relationshipType)) {
                IProcessServerService processService = getProcessServer();
                IItemHandle contributorHandle = RestUtils.createItemHandle(IContributor.ITEM_TYPE, relatedItemId);
                IContributor contributor = (IContributor) fetchItem(contributorHandle);
                // The contributor's process areas may be project areas or team areas; team areas
                // are mapped to their project area.
                IProcessArea processAreas[] = processService.findProcessAreas(contributor, null, null);
                for (IProcessArea processArea : processAreas) {
                    if (processArea instanceof IProjectArea)
                        projectAreas.add((IProjectArea) processArea);
                    else
                        projectAreas.add((IProjectArea) fetchItem(processArea.getProjectArea()));
                }
            }
        } else {
            throw new TeamRepositoryException("Project area or related item must be specified");
        }
        
        // Empty when the contributor belongs to no process area, or when the relationship type
        // matched none of the branches above.
        if (projectAreas.size() == 0) {
            return null;
        }
        
        for (IProjectArea projectArea : projectAreas) {
            // Every project area is validated before any query is built.
            getIterationPlanService().validatePlanningConfiguration(projectArea);
        }

        // Positional values for the query arguments: each newItemHandleArg, newStringArg or
        // newUUIDArg call below is paired with exactly one add, in creation order, because the
        // array is bound to the arguments by position.
        List<Object> queryParams = new ArrayList<Object>();

        BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel queryModel = BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);

        // One handle argument per project area, each paired with that project area's value.
        IItemHandleInputArg[] projectAreaArgs = new IItemHandleInputArg[projectAreas.size()];
        int i = 0;
        for (IProjectArea projectArea : projectAreas) {
            projectAreaArgs[i++] = query.newItemHandleArg();
            queryParams.add(projectArea);
        }
        
        IPredicate planPredicate  = queryModel.owner().projectArea()._in(projectAreaArgs);

        // Hides plans whose owner, iteration or the iteration's development line is archived.
        if (!showArchived) {
            planPredicate = planPredicate._and(queryModel.owner().archived()._isFalse());
            planPredicate = planPredicate._and(queryModel.iteration().archived()._isFalse());
            planPredicate = planPredicate._and(queryModel.iteration().internalDevelopmentLine().archived()._isFalse());
        }

        if (keywords != null && keywords.length() > 0) {
            IPredicate keywordPredicate = null;
            // Keywords are split on whitespace and ANDed, so every keyword must match somewhere.
            // An asterisk becomes the LIKE wildcard and each keyword is wrapped in percent signs,
            // e.g. "sprint 4*" gives "%sprint%" and "%4%%". One string argument is reused by every
            // LIKE for a keyword, so only one value is added per keyword.
            for (String keyword : keywords.split("\\s+")) {
                IStringInputArg keywordPatternArg = query.newStringArg();
                keyword = keyword.replace("*", "%");
                queryParams.add("%" + keyword + "%");
                IPredicate innerOr = queryModel.name()._ignoreCaseLike(keywordPatternArg);
                innerOr = innerOr._or(queryModel.owner().name()._ignoreCaseLike(keywordPatternArg));
                // Matches the iteration name, or the iteration id only when the iteration name is
                // null or empty.
                innerOr = innerOr._or(queryModel.iteration().name()._ignoreCaseLike(keywordPatternArg)._or(
                        queryModel.iteration().id()._ignoreCaseLike(keywordPatternArg)._and(
                                queryModel.iteration().name()._isNull()._or(queryModel.iteration().name()._eq("")))));
                keywordPredicate = (keywordPredicate != null) ? keywordPredicate._and(innerOr) : innerOr;
            }
            planPredicate = planPredicate._and(keywordPredicate);
        }

        // Collects the current iterations of every development line of every project area, plus
        // the resolved backlog iterations when includeBacklog is set.
        if (currentOnly) {
            IIterationPlanService iterationPlanService = getIterationPlanService();
            IProcessServerService processService = getProcessServer();
            List<IItemHandleInputArg> iterationArgs = new ArrayList<IItemHandleInputArg>();
            for (IProjectArea projectArea : projectAreas) {
                for (IDevelopmentLineHandle developmentLine : projectArea.getDevelopmentLines()) {
                    for (IIteration iteration : processService.getCurrentIterations(developmentLine)) {
                        iterationArgs.add(query.newItemHandleArg());
                        queryParams.add(iteration);
                    }
                }

                if (includeBacklog) {
                    IPlanningItemStore.IPlanningProcessStore process = fItemStore.getProcessStore(projectArea, new NullProgressMonitor());
                    List<IBacklogIteration> backlogIterations = iterationPlanService.findConfigurationElements2(IBacklogIteration.class, process, new NullProgressMonitor());
                    for (IBacklogIteration backlogIterationDesc : backlogIterations) {
                        // Backlog paths that resolve to no iteration are skipped, and no argument
                        // or value is added for them.
                        IIteration backlogIteration = Iterations.resolveIterationFromPath(projectArea,
                                backlogIterationDesc.getPath(), fItemStore, new NullProgressMonitor());
                        if (backlogIteration != null) {
                            iterationArgs.add(query.newItemHandleArg());
                            queryParams.add(backlogIteration);
                        }
                    }
                }
            }
            // When no iterations were found the filter is left out entirely, so currentOnly then
            // does not narrow the result.
            if (iterationArgs.size() > 0) {
                planPredicate = planPredicate._and(
                        queryModel.iteration()._in(iterationArgs.toArray(new IItemHandleInputArg[iterationArgs.size()])));
            }
        }
        
        IItemQueryPage itemQueryPage = null;

        // Each branch adds its related item's handle to additionalReferences, so the caller must
        // pass a modifiable collection.
        if (relationshipType != null && relationshipType.length() > 0) {
            if (RelationshipQueries.CONTRIBUTOR.getIdentifier().equals(relationshipType)) {
                // Matches plans whose owner lists the contributor; the argument is a UUID, so the
                // item id rather than the handle is the value.
                planPredicate = planPredicate._and(queryModel.owner().contributors().itemId()._eq(query.newUUIDArg()));
                IItemHandle contributorHandle = getItemHandle(relatedItemId, IContributor.ITEM_TYPE);
                queryParams.add(contributorHandle.getItemId());
                additionalReferences.add(contributorHandle);
            } else if (RelationshipQueries.TEAM.getIdentifier().equals(relationshipType)) {
                // Matches only plans owned by exactly this team area, not its children.
                planPredicate = planPredicate._and(queryModel.owner()._eq(query.newItemHandleArg()));
                IItemHandle teamAreaHandle = getItemHandle(relatedItemId, ITeamArea.ITEM_TYPE);
                queryParams.add(teamAreaHandle);
                additionalReferences.add(teamAreaHandle);
            } else if (RelationshipQueries.TEAMHIERARCHY.getIdentifier().equals(relationshipType)) {
                // projectAreas holds one entry here, either from projectAreaId or from the team
                // area's project area.
                Assert.isTrue(projectAreas.size() == 1);
                ITeamAreaHierarchy teamAreaHierarchy = projectAreas.iterator().next().getTeamAreaHierarchySnapshot();
                ITeamAreaHandle rootTeamArea = (ITeamAreaHandle) getItemHandle(relatedItemId, ITeamArea.ITEM_TYPE);
                List<IItemHandleInputArg> teamAreaArgs = new ArrayList<IItemHandleInputArg>();
                // Adds one argument and one value for the root team area and for every descendant
                // in the snapshot.
                teamAreaHierarchyQuery(rootTeamArea, query, queryParams, teamAreaArgs, teamAreaHierarchy);
                planPredicate = planPredicate._and(queryModel.owner()._in(teamAreaArgs.toArray(new IItemHandleInputArg[teamAreaArgs.size()])));
                additionalReferences.add(rootTeamArea);
            } else if (RelationshipQueries.DEVLINE.getIdentifier().equals(relationshipType)
                    || RelationshipQueries.PROJECT_DEVLINE.getIdentifier().equals(relationshipType)) {
                // Restricts to plans whose iteration belongs to the given development line.
                planPredicate = planPredicate._and(queryModel.iteration().internalDevelopmentLine()._eq(query.newItemHandleArg()));
                IItemHandle developmentLineHandle = getItemHandle(relatedItemId, IDevelopmentLine.ITEM_TYPE);
                queryParams.add(developmentLineHandle);
                additionalReferences.add(developmentLineHandle);
                if (RelationshipQueries.PROJECT_DEVLINE.getIdentifier().equals(relationshipType)) {
                    // Also restricts the plan owner to the given project area, either named by
                    // projectAreaId or derived from the development line above.
                    planPredicate = planPredicate._and(queryModel.owner()._target(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT)._eq(query.newItemHandleArg()));
                    // Uses the first entry of projectAreas, whether from projectAreaId or derived
                    // from the development line.
                    queryParams.add(projectAreas.iterator().next());
                }
            } else if (RelationshipQueries.PLAN.getIdentifier().equals(relationshipType)) {
                // The plan service supplies the page only when the plan exists; otherwise
                // planPredicate is replaced, so the query built below matches nothing.
                IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle) getItemHandle(relatedItemId, IIterationPlanRecord.ITEM_TYPE);
                if (getItemService().itemExists(planHandle)) {
                    // delegate to the iteration plan service
                    itemQueryPage = getIterationPlanService().fetchRelatedPlans2(planHandle, fItemStore, null);
                }
                if (itemQueryPage == null) {
                    planPredicate = queryModel.modified()._isNull(); // matches nothing
                }
            } else {
                // Only reachable when projectAreaId was given, because otherwise an unknown type
                // has already returned null.
                throw new IllegalArgumentException(
                        NLS.bind("Unknown relationship query:  {0}", relationshipType));
            }
        }

        // The configuration filter is applied only when the search covers exactly one project
        // area.
        if (projectAreas.size() == 1) {
            planPredicate = addConfigurationToPredicate(planPredicate, projectAreas.iterator().next(), configurationURI, queryModel);
        }

        // Skipped when the plan service already returned a page for a PLAN relationship.
        if (itemQueryPage == null) {
            query.distinct();
            query.filter(planPredicate);

            // Ascending groups by development line name, then iteration end and start dates.
            // Descending puts the latest development lines and iterations first; the plan name
            // always sorts ascending as the final tie-breaker.
            if (fAscendingSort) {
                query.orderByAsc(queryModel.iteration().internalDevelopmentLine().name());
                query.orderByAsc(queryModel.iteration().internalEndDate());
                query.orderByAsc(queryModel.iteration().internalStartDate());
                query.orderByAsc(queryModel.iteration().name());
                query.orderByAsc(queryModel.name());
            } else {
                query.orderByDsc(queryModel.iteration().internalDevelopmentLine().internalStartDate());
                query.orderByDsc(queryModel.iteration().internalDevelopmentLine().internalEndDate());
                query.orderByDsc(queryModel.iteration().internalDevelopmentLine().name());
                query.orderByDsc(queryModel.iteration().internalStartDate());
                query.orderByDsc(queryModel.iteration().internalEndDate());
                query.orderByDsc(queryModel.iteration().name());
                query.orderByAsc(queryModel.name());
            }

            // Runs the query and returns a first page of at most maxResults items.
            itemQueryPage = getQueryService().queryItems(query, queryParams.toArray(), maxResults);
        }

        // A nonzero startIndex still runs the query first and then refetches through its token,
        // e.g. startIndex 50 with maxResults 25 calls fetchPage(token, 50, 25). This also applies
        // to a page from the plan service.
        if (startIndex != 0) {
            itemQueryPage = (IItemQueryPage) getQueryService().fetchPage(
                    itemQueryPage.getToken(), startIndex, maxResults);
        }

        return itemQueryPage;
    }

    /**
     * Returns the predicate unchanged when configurationURI is null. Otherwise it either ANDs a
     * restriction to the iterations of the configuration's deliverables or replaces the predicate
     * so nothing matches.
     */
    protected IPredicate addConfigurationToPredicate(IPredicate planPredicate, IProjectAreaHandle projectAreaHandle,
            String configurationURI, BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel queryModel) throws TeamRepositoryException {

        if (fgLogger.isDebugEnabled()) {
            fgLogger.debug("PlanSearcher#addConfigurationToPredicate(IPredicate, IProjectAreaHandle, String):\n \t"
                    + planPredicate.toString() + "\n" + "\t"
                    + projectAreaHandle.getItemId().getUuidValue() + "\n" + "\t"
                    + configurationURI);
        }

        if (configurationURI != null) {
            IWorkItemServer workitemServer = getWorkItemServer();
            List<IDeliverableHandle> deliverables = workitemServer.getDeliverablesForConfiguration(
                    projectAreaHandle.getItemId().getUuidValue(), configurationURI);

            // Both at least one deliverable and OSLC link type mappings for the project area are
            // required before iterations are looked up.
            if (deliverables.size() > 0 && workitemServer.hasOSLCLinkTypeMappings(projectAreaHandle)) {
                IIterationHandle[] iterations = findIterationsForDeliverables(projectAreaHandle, deliverables,
                        workitemServer);
                // The iteration ids are streamed to _inLargeList through the value source below
                // instead of one argument each.
                planPredicate = planPredicate._and(queryModel.iteration().itemId()._inLargeList(
                        asInListValueSource(Arrays.asList(iterations))));
            } else {
                // Nothing should match
                planPredicate = queryModel.modified()._isNull();
            }
        }

        if (fgLogger.isDebugEnabled()) {
            fgLogger.debug("modified predicate: " + planPredicate.toString());
        }

        return planPredicate;
    }

    /**
     * Depth-first pre-order walk that adds a value and an argument together for each team area.
     * For example, a root with children A and B, where A has child C, gives the order root, A, C,
     * B.
     */
    private void teamAreaHierarchyQuery(
            ITeamAreaHandle teamArea, 
            IItemQuery query, 
            List<Object> queryParams,
            List<IItemHandleInputArg> teamAreaArgs,
            ITeamAreaHierarchy teamAreaHierarchy)
    {
        queryParams.add(teamArea);
        teamAreaArgs.add(query.newItemHandleArg());

        for (ITeamAreaHandle teamAreaChild : teamAreaHierarchy.getChildren(teamArea)) {
            teamAreaHierarchyQuery(teamAreaChild, query, queryParams, teamAreaArgs, teamAreaHierarchy);
        }
    }

    /**
     * Lazy single-pass adapter: each next() returns the item id of the next handle, and hasNext()
     * follows the list's iterator, so one instance can be read only once.
     */
    private static IInListValueSource<UUID> asInListValueSource(final List<IIterationHandle> itemHandles) {
        final Iterator<IIterationHandle> itemHandleIterator = itemHandles.iterator();

        return new IInListValueSource<UUID>() {
            public UUID next() throws TeamRepositoryException {
                return itemHandleIterator.next().getItemId();
            }

            public boolean hasNext() throws TeamRepositoryException {
                return itemHandleIterator.hasNext();
            }
        };
    }

    /**
     * Delegates to IterationsHelper; being protected, it can be overridden by a subclass.
     */
    protected IIterationHandle[] findIterationsForDeliverables(IProjectAreaHandle projectArea,
            List<IDeliverableHandle> deliverableHandles, IWorkItemCommon workItemCommon)
            throws TeamRepositoryException {
        return IterationsHelper.findIterationsForDeliverables(projectArea, deliverableHandles, workItemCommon, null);
    }

    /**
     * Used to build audit handles from id strings in getItemHandle.
     */
    private IAuditableServer getAuditableServer() {
        return fService.getService(IAuditableServer.class);
    }

    private IWorkItemServer getWorkItemServer() {
        return fService.getService(IWorkItemServer.class);
    }

    private IIterationPlanService getIterationPlanService() {
        return fService.getService(IIterationPlanService.class);
    }

    private IProcessServerService getProcessServer() {
        return fService.getService(IProcessServerService.class);
    }

    private IRepositoryItemService getItemService() {
        return fService.getService(IRepositoryItemService.class);
    }

    /**
     * Protected, so subclasses can substitute the query service used for both querying and page
     * fetching.
     */
    protected IQueryService getQueryService() {
        return fService.getService(IQueryService.class);
    }

    /**
     * Despite the parameter name, used for team area, development line and contributor handles
     * too, always fetching the complete item.
     */
    private IItem fetchItem(IItemHandle projectAreaHandle) throws TeamRepositoryException {
        return fItemStore.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE, null);
    }

    /**
     * The unchecked cast means the caller's expected handle type must match itemType, or a
     * ClassCastException occurs where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private <T extends IItemHandle, I extends IItemType> T getItemHandle(String itemId, I itemType)
            throws TeamRepositoryException {
        return (T) getAuditableServer().createAuditableHandle(itemType, UUID.valueOf(itemId), null);
    }

}
