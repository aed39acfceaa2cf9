/*
 * Turns a work item handle into a WorkItemDTO for the web UI. serialize builds on the base class
 * result, then fetches the full work item through the context to add its type and, when one can be
 * found, its serialized workflow. The label and icon come from the context's server label
 * provider, applied to the same fetched item.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;
import java.util.Collection;

public class WorkItemSerializable extends AbstractItemUIItemSerializable<IWorkItemHandle, WorkItemDTO> {

    public WorkItemSerializable(IWorkItemHandle workItemHandle) {
        super(workItemHandle);
    }
    
    @Override
    public Collection<String> getProperties() {
        return IWorkItem.SMALL_PROFILE.getProperties();
    }
    
    @Override
    public WorkItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        // The base class builds the DTO through createDTO below, so this cast holds only while
        // that factory method keeps returning a WorkItemDTO.
        WorkItemDTO result = (WorkItemDTO) super.serialize(cx);
        IWorkItem workItem = (IWorkItem) cx.fetchItem(fTarget);
        result.setWorkItemType(workItem.getWorkItemType());
        // The cached lookup is tried first, and only a miss triggers the full lookup. If that also
        // yields null, the DTO is returned with no workflow set.
        IWorkflowInfo workflowInfo = cx.getWorkItemService().findCachedWorkflowInfo(workItem);
        if (workflowInfo == null) {
            workflowInfo = cx.getWorkItemService().findWorkflowInfo(workItem, null);
        }
        if (workflowInfo != null) {
            result.setWorkflow(cx.getSerializer().workflowInfo(workflowInfo, 2));
        }
        return result;
    }

    @Override
    protected WorkItemDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkItemDTO();
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return cx.getServerLabelProvider().getText(cx.fetchItem(fTarget));
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return cx.getServerLabelProvider().getImageUrl(cx.fetchItem(fTarget));
    }
}
