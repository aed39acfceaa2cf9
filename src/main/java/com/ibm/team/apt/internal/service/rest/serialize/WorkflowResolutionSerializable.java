/*
 * Serializes one resolution of a workflow into a WorkflowResolutionDTO carrying the resolution's
 * id. The label and icon are looked up in the owning workflow info. The resolution identifier is
 * resolved only against fWorkflowInfo, so both constructor arguments need to come from the same
 * workflow.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowResolutionDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;

public class WorkflowResolutionSerializable extends AbstractUIItemSerializable<Identifier<IResolution>, WorkflowResolutionDTO> {

    private final IWorkflowInfo fWorkflowInfo;

    public WorkflowResolutionSerializable(Identifier<IResolution> target, IWorkflowInfo workflowInfo) {
        super(target);
        fWorkflowInfo = workflowInfo;
    }

    @Override
    protected WorkflowResolutionDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkflowResolutionDTO();
    }

    public String getItemId() {
        // Prefixes the workflow id and a slash, so workflow wf and resolution r1 give wf/r1.
        // Same-named resolutions of different workflows therefore stay distinct.
        return fWorkflowInfo.getIdentifier() + "/" + fTarget.getStringIdentifier(); //$NON-NLS-1$
    }

    public String getStateId() {
        return null;
    }

    public ItemType getItemType() {
        return ItemType.WorkflowResolution;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fWorkflowInfo.getResolutionName(fTarget);
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return fWorkflowInfo.getResolutionIconName(fTarget);
    }

    @Override
    public WorkflowResolutionDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        WorkflowResolutionDTO result = super.serialize(cx);
        // The DTO id is the bare resolution id, unlike the workflow-qualified value from
        // getItemId.
        result.setId(fTarget.getStringIdentifier());
        return result;
    }
}
