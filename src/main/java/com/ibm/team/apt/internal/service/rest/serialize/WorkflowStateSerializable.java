/*
 * Serializes one state of a workflow into a WorkflowStateDTO. The DTO holds the bare state id, its
 * state group from the workflow info, and a name and icon also looked up there. The state
 * identifier has meaning only within fWorkflowInfo, which the constructor stores and every lookup
 * relies on.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowStateDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;

public class WorkflowStateSerializable extends AbstractUIItemSerializable<Identifier<IState>, WorkflowStateDTO> {
    private final IWorkflowInfo fWorkflowInfo;

    public WorkflowStateSerializable(Identifier<IState> target, IWorkflowInfo workflowInfo) {
        super(target);
        fWorkflowInfo = workflowInfo;
    }

    @Override
    protected WorkflowStateDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkflowStateDTO();
    }

    public String getItemId() {
        // Qualifies the state id with the workflow id and a slash, so wf and s1 give wf/s1. This
        // keeps states of different workflows apart.
        return fWorkflowInfo.getIdentifier() + "/" + fTarget.getStringIdentifier(); //$NON-NLS-1$
    }

    public String getStateId() {
        return null;
    }

    public ItemType getItemType() {
        return ItemType.WorkflowState;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fWorkflowInfo.getStateName(fTarget);
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return fWorkflowInfo.getStateIconName(fTarget);
    }

    @Override
    public WorkflowStateDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        WorkflowStateDTO result = super.serialize(cx);
        result.setId(fTarget.getStringIdentifier());
        // The group comes straight from the workflow info for this state, not from a separate
        // state group serialization.
        result.setStateGroup(fWorkflowInfo.getStateGroup(fTarget));
        return result;
    }
}
