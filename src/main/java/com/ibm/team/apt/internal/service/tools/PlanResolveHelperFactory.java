/*
 * Builds the plan resolve helper that matches the request flags. PlanResolveParams is a fluent
 * holder: each setter stores one collaborator and returns the same object, so calls can be
 * chained. create reads the stored fields and passes them unchanged to the constructor of the
 * chosen helper, so any field left unset arrives there as null. Both helpers keep the
 * AbstractService and use it to answer getService and getAuthenticatedContributor.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.api.common.internal.Flags;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

public class PlanResolveHelperFactory
{

    /**
     * Plain public fields with chaining setters; nothing is checked, and the last value set for a
     * field wins.
     */
    public static class PlanResolveParams
    {
        public AbstractService fService;

        public IIterationPlanRecordHandle fPlanHandle;

        public ProcessItemResolver fProcessItemResolver;

        public WorkItemResolver fWorkItemResolver;

        public IPlanningItemStore fItemStore;

        public PerfMeter fPerfMeter;

        public PlanResolveParams service(AbstractService service)
        {
            this.fService = service;
            return this;
        }

        public PlanResolveParams planHandle(IIterationPlanRecordHandle planHandle)
        {
            this.fPlanHandle = planHandle;
            return this;
        }

        public PlanResolveParams processItemResolver(ProcessItemResolver processItemResolver)
        {
            this.fProcessItemResolver = processItemResolver;
            return this;
        }

        public PlanResolveParams workItemResolver(WorkItemResolver workItemResolver)
        {
            this.fWorkItemResolver = workItemResolver;
            return this;
        }

        public PlanResolveParams itemStore(IPlanningItemStore itemStore)
        {
            this.fItemStore = itemStore;
            return this;
        }

        public PlanResolveParams perfMeter(PerfMeter perfMeter)
        {
            this.fPerfMeter = perfMeter;
            return this;
        }
    }

    /**
     * Flags.isSet tests the given flag against flags. Every other flag combination falls through
     * to the default helper.
     */
    public static AbstractPlanResolveHelper create(PlanResolveParams params, int flags) throws TeamRepositoryException
    {
        // flag 512 selects the scope-restricted helper
        if (Flags.isSet(flags, 512))
        {
            // The scope helper's constructor takes the same argument list as the default helper,
            // in the same order.
            return new ScopePlanResolveHelper(params.fService, params.fPlanHandle, params.fProcessItemResolver,
                    params.fWorkItemResolver, params.fItemStore, params.fPerfMeter);
        }
        else
        {
            return new DefaultPlanResolveHelper(params.fService, params.fPlanHandle,
                    params.fProcessItemResolver, params.fWorkItemResolver, params.fItemStore, params.fPerfMeter);
        }
    }

    /*
     * Helper that goes to work item server to search for work items
     */
    public static final class DefaultPlanResolveHelper extends AbstractPlanResolveHelper
    {

        /**
         * Kept only so service lookups and the authenticated contributor can be passed to the
         * hosting service.
         */
        private final AbstractService fService;

        public DefaultPlanResolveHelper(AbstractService service, IIterationPlanRecordHandle planHandle,
                ProcessItemResolver processItemResolver, WorkItemResolver workItemResolver, IPlanningItemStore store,
                PerfMeter perfMeter)
                        throws TeamRepositoryException
        {
            super(planHandle, processItemResolver, workItemResolver, store, perfMeter);
            fService = service;
        }

        @Override
        public <T> T getService(Class<T> serviceClass)
        {
            // Passes the lookup straight to the hosting service, so this helper can only reach the
            // services that service can reach.
            return fService.getService(serviceClass);
        }

        @Override
        public IContributorHandle getAuthenticatedContributor()
        {
            return fService.getAuthenticatedContributor();
        }
    }

}
