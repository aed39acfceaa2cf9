/*
 * Serializes a whole workflow into a WorkflowInfoDTO: its id and name, then its states,
 * resolutions and actions, plus the start action. Each part is delegated to the context's
 * serializer. States and resolutions are passed the argument 2 and actions 0, and every nested
 * call receives this same workflow info.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.WorkflowUtils;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowInfoDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;

public class WorkflowInfoSerializable extends AbstractUIItemSerializable<IWorkflowInfo, WorkflowInfoDTO> {

    public WorkflowInfoSerializable(IWorkflowInfo target) {
        super(target);
    }

    @Override
    public WorkflowInfoDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        WorkflowInfoDTO result = super.serialize(cx);
        result.setId(fTarget.getIdentifier());
        // States go out in the order WorkflowUtils sorts them, whereas resolutions and actions
        // keep the order the workflow info returns.
        Identifier<IState>[] states = WorkflowUtils.getSortedStates(fTarget);
        for (int i=0; i<states.length; i++) {
            result.getStates().add(cx.getSerializer().state(states[i], fTarget, 2));
        }
        Identifier<IResolution>[] resolutions = fTarget.getAllResolutionIds();
        for (int i=0; i<resolutions.length; i++) {
            result.getResolutions().add(cx.getSerializer().workflowResolution(resolutions[i], fTarget, 2));
        }
        Identifier<IWorkflowAction>[] actions = fTarget.getAllActionIds();
        for (Identifier<IWorkflowAction> action: actions) {
            result.getActions().add(cx.getSerializer().workflowAction(action, fTarget, 0));
        }
        // The start action is serialized on its own into a separate field, in addition to the
        // action list built above.
        result.setStartAction(cx.getSerializer().workflowAction(fTarget.getStartActionId(), fTarget, 0));
        return result;
    }

    @Override
    protected WorkflowInfoDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkflowInfoDTO();
    }

    /**
     * Unlike state, action and resolution item ids, the workflow id is used without any prefix.
     */
    public String getItemId() {
        return fTarget.getIdentifier();
    }

    public String getStateId() {
        return null;
    }

    public ItemType getItemType() {
        return ItemType.WorkflowInfo;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getName();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        // Workflows are serialized with no icon URL.
        return null;
    }
}
