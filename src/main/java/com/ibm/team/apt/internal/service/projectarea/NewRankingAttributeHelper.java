/*
 * Makes sure a project area has the internal small-string work item attribute with id
 * NEW_RANKING_ATTRIBUTE_ID, creating it only when it is absent. synchronizeNewRankingAttribute
 * first has the planning item store fetch the complete project area, and returns quietly if that
 * item cannot be found. It then looks the attribute up and, if missing, creates it, marks it
 * internal, gives it a localized display name and saves it. All collaborators come in through the
 * constructor and are reused by each step.
 */
package com.ibm.team.apt.internal.service.projectarea;

import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.service.IWorkItemServer;

import org.eclipse.core.runtime.IProgressMonitor;

public class NewRankingAttributeHelper {
    public static final String NEW_RANKING_ATTRIBUTE_ID = "com.ibm.team.apt.attribute.planitem.newRanking._pm7NmRYUEd6L1tNIGdz5qQ"; //$NON-NLS-1$
    private static final String DESCRIPTOR_ID = "com.ibm.team.apt.attribute.planitem.newRanking"; //$NON-NLS-1$

    private final IWorkItemServer workItemServer;
    private final IPlanningItemStore itemStore;
    private final IProjectAreaHandle projectArea;
    /**
     * Passed to every store and server call; the initializer in this package supplies null.
     */
    private final IProgressMonitor monitor;

    public NewRankingAttributeHelper(IWorkItemServer workItemServer, IPlanningItemStore itemStore, IProjectAreaHandle projectArea, IProgressMonitor monitor) {
        this.workItemServer = workItemServer;
        this.itemStore = itemStore;
        this.projectArea = projectArea;
        this.monitor = monitor;
    }

    public void synchronizeNewRankingAttribute() throws TeamRepositoryException {
        try {
            // Only ItemNotFoundException ends synchronization silently; any other repository
            // failure propagates to the caller.
            ensureCompleteItem();
        } catch (ItemNotFoundException e) {
            return; // project area deleted?
        }
        if (attributeNotExists()) {
            createAttribute();
        }
    }

    private void ensureCompleteItem() throws TeamRepositoryException {
        // ensure project area is complete
        itemStore.fetchCompleteItem(projectArea, monitor);
    }

    private boolean attributeNotExists() throws TeamRepositoryException {
        IAttribute attribute = workItemServer.findAttribute(projectArea, NEW_RANKING_ATTRIBUTE_ID, monitor);
        return attribute == null;
    }
    
    private void createAttribute() throws TeamRepositoryException {
        try {
            // The attribute is created with a null default value and is not visible to the server
            // until saveAttribute below.
            IAttribute attribute = workItemServer.createNewAttribute(projectArea, NEW_RANKING_ATTRIBUTE_ID, "smallString", null, monitor); //$NON-NLS-1$
            attribute.setInternal(true);
            attribute.setDisplayName(Messages.getString("NewRankingAttributeHelper.LABEL_NEWRANKING_ATTR")); //$NON-NLS-1$
            workItemServer.saveAttribute(attribute, monitor);
        } catch (TeamRepositoryException e) {
            // A failed create or save is ignored when the attribute exists afterwards, for example
            // if another caller saved it between the check and this save; the error is rethrown
            // only when it is still missing.
            if (attributeNotExists()) {
                throw e;
            }
        }
    }

}
