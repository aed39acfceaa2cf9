/*
 * A feed query that reports change events for the work items of one iteration plan, chosen by the
 * itemId parameter. Results are cached under a key built from the iterationPlanFeed prefix and the
 * itemId value. Each call to getChangeEventsProvider builds a new
 * IterationPlanChangeEventsProvider carrying the authenticated contributor and this query as its
 * service provider. That provider checks that the plan exists, collects its work items modified
 * since a timestamp, and turns them into change events.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.IServiceProvider;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.feed.IFeedItemQuery;
import com.ibm.team.rtc.common.service.feed.AbstractFeedItemQuery;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IterationPlanFeedQuery extends AbstractFeedItemQuery implements IFeedItemQuery, IServiceProvider {

    public static final String ITEMID_PARAM= "itemId"; //For a single plan //$NON-NLS-1$
    public static final String ITERATION_PLAN_CACHE_KEY= "iterationPlanFeed"; //$NON-NLS-1$
    
    /**
     * Static so that the nested provider can stamp its Response with the same key that getCacheKey
     * reports for the same parameters. Only the itemId parameter takes part in the key.
     */
    private static String getCacheKeyFor (@SuppressWarnings("rawtypes") Map queryParams){
        return getCacheKey(ITERATION_PLAN_CACHE_KEY, new String[] {ITEMID_PARAM}, queryParams);
    }
    
    @Override
    public String getCacheKey(@SuppressWarnings("rawtypes") Map queryParms) {
        return getCacheKeyFor(queryParms);
    }
    
    @Override
    protected AbstractChangeEventsProvider getChangeEventsProvider() {
        return new IterationPlanChangeEventsProvider(getAuthenticatedContributor(), this, getServerQueryService(), getRepositoryItemService());
    }
    
    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }
    
    private IServerQueryService getServerQueryService() {
        return getService(IServerQueryService.class);
    }

    /**
     * A static nested class, so it holds the contributor and the service provider in its own
     * fields instead of reaching the enclosing query.
     */
    public static class IterationPlanChangeEventsProvider extends AbstractChangeEventsProvider {

        final IContributorHandle fAuthenticatedContributor;
        final IServiceProvider fServiceProvider;
        
        public IterationPlanChangeEventsProvider(IContributorHandle authenticatedContributor, IServiceProvider serviceProvider, IServerQueryService queryService, IRepositoryItemService repoService) {
            super(queryService, repoService);
            fAuthenticatedContributor= authenticatedContributor;
            fServiceProvider= serviceProvider;
        }
        
        /**
         * Returns null when the plan does not exist and an empty event list when it has no
         * matching work items. Otherwise it returns up to maxResults change events.
         */
        @Override
        public Response fetchChangeEventsResponse(Map<String, String[]> params, Timestamp since, int maxResults) throws TeamRepositoryException {
            
            String[] itemId= params.get(ITEMID_PARAM);
            // If isValidParam rejects the itemId values, a TeamRepositoryException is raised
            // before any lookup.
            if(!isValidParam(itemId)){
                throw new TeamRepositoryException("Exactly one iteration plan id must be supplied."); //$NON-NLS-1$
                }
            // Only the first id is used, and it must parse as a UUID.
            IIterationPlanRecordHandle handle= (IIterationPlanRecordHandle) IIterationPlanRecord.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId[0]), null);
            if (!fRepoService.itemExists(handle)) {
                return null;
            }
            // The helper works on a session item store created by the plan service. It forwards
            // service lookups and the current contributor to this provider's fields.
            AbstractPlanResolveHelper helper= new AbstractPlanResolveHelper(handle, getIterationPlanService().createSessionItemStore()) {
                @Override
                public <T> T getService(Class<T> serviceClass) {
                    return fServiceProvider.<T>getService(serviceClass);
                }
                @Override
				public IContributorHandle getAuthenticatedContributor() {
                    return fAuthenticatedContributor;
                }
            };
            // Collects handles of the plan's work items, passing the work item query model's
            // modified attribute and the since timestamp.
            List<IWorkItemHandle> workItems= helper.fetchCoreWorkItemHandles(BaseWorkItemQueryModel.WorkItemQueryModel.ROOT.modified(), since, false);
            // An empty result skips fetchChangeEvents entirely.
            List<IChangeEvent> changeEvents=  workItems.isEmpty() ? Collections.<IChangeEvent>emptyList() : 
                fetchChangeEvents(getFilteredCategories(), workItems, null, null, since, null, maxResults);
            return new Response(changeEvents, getCacheKeyFor(params), null, null);
        }

        /**
         * A new array is built on each call and passed as the categories argument of
         * fetchChangeEvents.
         */
        private String[] getFilteredCategories() {
            return new String[]{"com.ibm.team.feeds.approvalChange", //$NON-NLS-1$
                    "com.ibm.team.feeds.messagesAtMe",  //$NON-NLS-1$
                    "com.ibm.team.workitem.trs.changes.lastRead.sentinel"}; //$NON-NLS-1$
        }

        private IIterationPlanService getIterationPlanService() {
            return fServiceProvider.<IIterationPlanService>getService(IIterationPlanService.class);
        }
    }

}
