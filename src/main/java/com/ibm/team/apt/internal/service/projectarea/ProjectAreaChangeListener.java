/*
 * Responds to project area change notifications by running planning initialization for each
 * changed area that reports itself initialized. Each handle is fetched with a profile that adds
 * the isInitialized and internal process provider properties to the default project area profile.
 * Areas that are not yet initialized are skipped. The services for the initializer are looked up
 * through AbstractService for each area.
 */
package com.ibm.team.apt.internal.service.projectarea;

import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.service.listener.IProjectAreaChangeListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

public class ProjectAreaChangeListener extends AbstractService implements IProjectAreaChangeListener {

    /**
     * Extending the default profile lets the fetched item answer isInitialized without a second
     * fetch; the property names come from the process model package.
     */
    private static final String[] PROJECT_AREA_PROFILE = ItemProfile.PROJECT_AREA_DEFAULT
        .createExtension(new String[] { ProcessPackage.eINSTANCE.getProjectArea_IsInitialized().getName(),
                ProcessPackage.eINSTANCE.getProjectArea_InternalProcessProvider().getName() }).getPropertiesArray();

    @Override
    public void projectAreasChanged(IProjectAreaHandle[] projectAreaHandles) throws TeamRepositoryException {
        for (IProjectAreaHandle projectAreaHandle : projectAreaHandles) {
            // One repository read per handle; an exception here or during initialization stops the
            // loop, so later handles in the array are not processed.
            IProjectArea projectArea = (IProjectArea) getRepositoryItemService().fetchItem(projectAreaHandle, PROJECT_AREA_PROFILE);
            // Initialize planning only for project areas that are initialized
            if (projectArea.isInitialized()) {
                // The same PlanningInitializer that ProjectAreaInitializer.run uses, so both entry
                // points run identical setup steps.
                new ProjectAreaInitializer.PlanningInitializer(getWorkItemServer(), getPlanService(),
                         getAuditableServer()).initialize(projectArea);
            }
        }

    }

    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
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

}
