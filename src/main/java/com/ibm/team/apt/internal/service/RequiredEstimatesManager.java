/*
 * Determines which estimate attributes must be filled for a work item type, as read from advisor
 * configuration. The static findRequiredEstimates walks the "estimates" elements of one
 * configuration and collects the ids of their "estimate" children. An element applies either to
 * all types, when it has no type and no category attribute, or only to a matching type or
 * category. The instance method resolves the work item's type and process area and requires a
 * development line for that area or its project area. It then unions the ids from every
 * declaration of the required-estimates advisor on the work item save operation, returning an
 * empty collection when the type or a development line is not found.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.IAdvisorDeclaration;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>
 * Locates required estimates configuration items in the advisor configuration.
 * </p>
 * 
 */
public final class RequiredEstimatesManager {

    private static final String CATEGORY_ATTRIBUTE = "workItemTypeCategory"; //$NON-NLS-1$

    private static final String ESTIMATE_ELEMENT = "estimate"; //$NON-NLS-1$
    private static final String ESTIMATES_ELEMENT = "estimates"; //$NON-NLS-1$

    private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

    private static final String TYPE_ATTRIBUTE = "workItemType"; //$NON-NLS-1$

    public static Collection<String> findRequiredEstimates(IWorkItemType workItemType, IProcessConfigurationElement advisorConfiguration) {
        // A set, so an element matching both by type and by category, or several elements naming
        // the same estimate, contributes each id only once.
        Set<String> estimates = new HashSet<String>(4);
        for (IProcessConfigurationElement element : advisorConfiguration.getChildren()) {
            if (ESTIMATES_ELEMENT.equals(element.getName())) {
                // An "estimates" element with neither attribute applies to every work item type.
                if (element.getAttribute(TYPE_ATTRIBUTE) == null && element.getAttribute(CATEGORY_ATTRIBUTE) == null) {
                    readEstimates(estimates, element.getChildren());
                } else {
                    // The type and category tests are independent: an element whose workItemType
                    // names this type applies even if its category differs.
                    if (workItemType.getIdentifier().equals(element.getAttribute(TYPE_ATTRIBUTE))) {
                        readEstimates(estimates, element.getChildren());
                    }
                    if (workItemType.getCategory().equals(element.getAttribute(CATEGORY_ATTRIBUTE))) {
                        readEstimates(estimates, element.getChildren());
                    }
                }
            }
        }
        return estimates;
    }

    private static void readEstimates(Set<String> estimates, IProcessConfigurationElement[] configurationElements) {
        for (IProcessConfigurationElement element : configurationElements) {
            if (ESTIMATE_ELEMENT.equals(element.getName())) {
                String estimate = element.getAttribute(ID_ATTRIBUTE);
                if (estimate != null && estimate.length() != 0) {
                    // Ids that are null or empty are skipped; the others pass through
                    // WorkItemAttributes.getAttributeId, and the set stores its result rather than
                    // the raw configured text.
                    estimate = WorkItemAttributes.getAttributeId(Identifier.create(IAttribute.class, estimate));
                    estimates.add(estimate);
                }
            }
        }
    }

    /**
     * Used for the type, process area, development line and process lookups; set once at
     * construction.
     */
    private final IAuditableCommon fAuditableCommon;

    public RequiredEstimatesManager(IAuditableCommon auditableCommon) {
        fAuditableCommon = auditableCommon;
    }

    public Collection<String> findRequiredEstimates(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkItemCommon workItemCommon = (IWorkItemCommon) fAuditableCommon.getPeer(IWorkItemCommon.class);
        IWorkItemType workItemType = workItemCommon.findWorkItemType(workItem.getProjectArea(), workItem.getWorkItemType(), monitor);
        if (workItemType == null) {
            return Collections.emptyList();
        }
        IProcessAreaHandle processArea = workItemCommon.findProcessArea(workItem, monitor);
        // ask process areas for the development line
        IDevelopmentLine developmentLine = null;
        // Only a team area is asked for its own development line; a project area falls through to
        // the default lookup below.
        if (processArea instanceof ITeamArea) {
            developmentLine = fAuditableCommon.getDevelopmentLine((ITeamAreaHandle) processArea, monitor);
        }
        if (developmentLine == null) {
            IProjectAreaHandle projectArea;
            // ask the project area for the default development line
            if (processArea instanceof IProjectAreaHandle) {
                projectArea = (IProjectAreaHandle) processArea;
            } else {
                // Any process area that is not a project area handle is resolved as a team area to
                // reach its project area.
                projectArea = ((ITeamArea) fAuditableCommon.resolveAuditable(processArea, ItemProfile.TEAM_AREA_DEFAULT, monitor)).getProjectArea();
            }

            developmentLine = fAuditableCommon.findDefaultDevelopmentLine(projectArea, monitor);
        }
        // The development line is only checked for presence; with none, no estimates are required.
        if (developmentLine == null) {
            return Collections.emptyList();
        }

        IAuditableCommonProcess process = fAuditableCommon.getProcess(processArea, monitor);
        // Declarations of the required-estimates advisor on the work item save operation, as
        // configured for this process area.
        List<IAdvisorDeclaration> advisorDeclarations = process.findAdvisorDeclarations(processArea, "com.ibm.team.workitem.operation.workItemSave", RequiredEstimatesPropertyAdvisor.ID, monitor); //$NON-NLS-1$
        // collect the applicable estimate attributes
        HashSet<String> attributes = new HashSet<String>();
        for (IAdvisorDeclaration advisorDeclaration : advisorDeclarations) {
            // Each declaration's configuration is scanned with the static method and the results
            // are merged, so an id required by any declaration is required.
            attributes.addAll(findRequiredEstimates(workItemType, advisorDeclaration.getConfigurationElement()));
        }
        return attributes;
    }

}
