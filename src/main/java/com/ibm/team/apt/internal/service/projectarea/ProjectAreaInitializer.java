/*
 * Runs planning setup for a project area, either through the process framework's initializer hook
 * in run or through the nested PlanningInitializer that the change listener also uses. run looks
 * up the three required services and hands them to a new PlanningInitializer. PlanningInitializer
 * holds those services and applies the setup steps to one area per initialize call, in a fixed
 * order.
 */
package com.ibm.team.apt.internal.service.projectarea;

import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProjectAreaInitializer;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

public class ProjectAreaInitializer extends AbstractService implements IProjectAreaInitializer {

    @Override
    public void run(IProjectAreaHandle projectArea) throws TeamRepositoryException {
        new PlanningInitializer(getWorkItemServer(), getPlanService(), getAuditableServer()).initialize(projectArea);
    }

    private IWorkItemServer getWorkItemServer() {
        return (IWorkItemServer) getService(IWorkItemServer.class);
    }

    private IIterationPlanService getPlanService() {
        return (IIterationPlanService) getService(IIterationPlanService.class);
    }

    private IAuditableServer getAuditableServer() {
        return (IAuditableServer) getService(IAuditableServer.class);
    }

    public static class PlanningInitializer {
        private final IWorkItemServer fWorkItemServer;
        private final IIterationPlanService fPlanService;
        private final IAuditableServer fAuditableServer;

        public PlanningInitializer(IWorkItemServer workItemServer, IIterationPlanService planService, IAuditableServer auditableServer) {
            this.fWorkItemServer = workItemServer;
            this.fPlanService = planService;
            this.fAuditableServer = auditableServer;
        }

        /**
         * Order matters: the item store is invalidated for this area first, so the complete-item
         * fetch done by NewRankingAttributeHelper at the end reads through a store already cleared
         * for this area. Enablement and ranking-attribute synchronization run in between, and
         * every step gets a null progress monitor.
         */
        public void initialize(IProjectAreaHandle projectArea) throws TeamRepositoryException {
            IPlanningItemStore itemStore = fPlanService.getItemStore();
            itemStore.invalidate(projectArea);
            TempoInitializationHelper.updateEnablement(fWorkItemServer, fAuditableServer, projectArea, null);
            RankingAttributeHelper.synchronizeRankingAttributes(fWorkItemServer, fPlanService, itemStore, projectArea, null);
            new NewRankingAttributeHelper(fWorkItemServer, itemStore, projectArea, null).synchronizeNewRankingAttribute();
        }
    }
    
}
