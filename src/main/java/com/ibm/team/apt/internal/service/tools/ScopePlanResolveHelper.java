/*
 * Plan resolve helper that narrows the work item query to a restricted scope. It takes the
 * predicate built by the base class and ANDs onto it a predicate made by ScopePredicateBuilder.
 * The builder gets the scope from fetchRestrictedScope, the project area, and the work item server
 * found through the hosting service. If either predicate is missing, the other one is used alone.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.tools.scope.impl.ScopePredicateBuilder;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.List;

public class ScopePlanResolveHelper extends AbstractPlanResolveHelper
{

    private final AbstractService fService;

    public ScopePlanResolveHelper(AbstractService service, IIterationPlanRecordHandle planHandle,
            ProcessItemResolver processItemResolver, WorkItemResolver workItemResolver, IPlanningItemStore itemStore,
            PerfMeter perfMeter)
                    throws TeamRepositoryException
    {
        super(planHandle, processItemResolver, workItemResolver, itemStore, perfMeter);
        fService = service;
    }

    @Override
    public <T> T getService(Class<T> serviceClass)
    {
        return fService.getService(serviceClass);
    }

    @Override
    protected IPredicate createWorkItemIteratorPredicate(boolean alwaysLoadExecutionItems,
            BaseWorkItemQueryModel.WorkItemQueryModel model, IDataQuery query,
            List<Object> params)
                    throws TeamRepositoryException
    {

        // The base predicate is built first, with the same arguments, so the scope can only narrow
        // what the base query would match.
        IPredicate predicate = super.createWorkItemIteratorPredicate(alwaysLoadExecutionItems, model, query, params);
        IPredicate scopePredicate = new ScopePredicateBuilder(fetchRestrictedScope(), getProjectArea(),
                getService(IWorkItemServer.class)).build();

        // When the builder yields no predicate, the base query runs unchanged.
        if (scopePredicate == null)
        {
            return predicate;
        }

        // The base predicate may be null, and in that case the scope predicate alone becomes the
        // query filter.
        return predicate != null ? predicate._and(scopePredicate) : scopePredicate;
    }

    @Override
    public IContributorHandle getAuthenticatedContributor()
    {
        // Taken from the hosting service, the same way the default helper does it.
        return fService.getAuthenticatedContributor();
    }
}
