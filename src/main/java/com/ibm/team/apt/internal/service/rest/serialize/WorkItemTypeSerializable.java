/*
 * Serializes a work item type for the web UI. It adds to the base DTO two flags read from the
 * project area's configuration and the id of the workflow bound to the type's category. Every
 * lookup in serialize uses the context's project area.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemTypeDTO;
import com.ibm.team.apt.internal.service.tools.TopLevelItemDescriptorManager;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.IWorkItemType;

import org.eclipse.core.runtime.NullProgressMonitor;

public class WorkItemTypeSerializable extends AbstractUIItemSerializable<IWorkItemType, WorkItemTypeDTO> {

    public WorkItemTypeSerializable(IWorkItemType typeIdentifier) {
        super(typeIdentifier);
    }
    
    @Override
    public WorkItemTypeDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        WorkItemTypeDTO result = super.serialize(cx);
        WorkItemResolver resolver = cx.getWorkItemResolver();
        TopLevelItemDescriptorManager topLevelItemTypes = resolver.fetchTopLevelItemTypes(cx.getProjectArea());
        // A type counts as top level exactly when the descriptor manager holds a descriptor for
        // its identifier, so a missing descriptor gives false.
        result.setTopLevel(topLevelItemTypes.getDescriptor(fTarget.getIdentifier()) != null);
        String oslcPlanItem = resolver.fetchOslcPlanItem(cx.getProjectArea());
        // Calling equals on the type's own identifier means a null plan item id simply yields
        // false.
        result.setOslcPlanItem(fTarget.getIdentifier().equals(oslcPlanItem));
        WorkflowManager workflowManager = (WorkflowManager)cx.getWorkItemService().getWorkflowManager();
        // The NullProgressMonitor discards any progress reporting from this lookup.
        String workflowId = workflowManager.getWorkflowIdForCategory(cx.getProjectArea(), fTarget.getCategory(), false, new NullProgressMonitor());
        result.setWorkflow(workflowId);
        return result;
    }
    
    public String getItemId() {
        return fTarget.getIdentifier();
    }

    public String getStateId() {
        return null;
    }

    public ItemType getItemType() {
        return ItemType.WorkItemType;
    }
    
    @Override
    protected WorkItemTypeDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkItemTypeDTO();
    }
}
