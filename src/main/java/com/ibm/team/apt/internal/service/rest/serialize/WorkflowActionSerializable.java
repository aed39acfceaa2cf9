/*
 * Serializes one action of a workflow into a WorkflowActionDTO with these parts: its id, its label
 * and icon from the workflow info, the resolutions it offers, the state it leads to, and every
 * state from which it can be taken. The target identifier is interpreted only together with
 * fWorkflowInfo, which every lookup and nested serialization uses.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowActionDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;

public class WorkflowActionSerializable extends AbstractUIItemSerializable<Identifier<IWorkflowAction>, WorkflowActionDTO> {
    /**
     * Workflow that owns the action; it scopes the id in getItemId and supplies names, icons and
     * transitions.
     */
    private final IWorkflowInfo fWorkflowInfo;

    public WorkflowActionSerializable(Identifier<IWorkflowAction> target, IWorkflowInfo workflowInfo) {
        super(target);
        fWorkflowInfo = workflowInfo;
    }

    @Override
    public WorkflowActionDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        WorkflowActionDTO result = super.serialize(cx);
        result.setId(fTarget.getStringIdentifier());
        for (Identifier<IResolution> resolution: fWorkflowInfo.getResolutionIds(fTarget)) {
            result.getResolutions().add(cx.getSerializer().workflowResolution(resolution, fWorkflowInfo, 2));
        }
        // The end state is serialized from the result state id with one leading s removed; see
        // getActionResultState.
        Identifier<IState> patchedResultState = getActionResultState(fTarget, fWorkflowInfo);
        result.setEndState(cx.getSerializer().state(patchedResultState, fWorkflowInfo, 2));
        // Start states are found in reverse. Every state of the workflow is scanned and kept when
        // its action list contains this action, so the cost grows with states times actions.
        for (Identifier<IState> state: fWorkflowInfo.getAllStateIds()) {
            Identifier<IWorkflowAction>[] actionIds = fWorkflowInfo.getActionIds(state);
            if (contains(actionIds, fTarget)) {
                result.getStartStates().add(cx.getSerializer().state(state, fWorkflowInfo, 2));
            }
        }
        return result;
    }

    @Override
    protected WorkflowActionDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkflowActionDTO();
    }

    public String getItemId() {
        // Joins workflow id and action id with a slash, so workflow wf and action start give
        // wf/start. Equal action ids in different workflows therefore get distinct item ids.
        return fWorkflowInfo.getIdentifier() + "/" + fTarget.getStringIdentifier(); //$NON-NLS-1$
    }

    public String getStateId() {
        return null;
    }

    public ItemType getItemType() {
        return ItemType.WorkflowAction;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fWorkflowInfo.getActionName(fTarget);
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return fWorkflowInfo.getActionIconName(fTarget);
    }
    
	private Identifier<IState> getActionResultState(
			Identifier<IWorkflowAction> action, IWorkflowInfo workflowInfo) {
		Identifier<IState> resultStateId = workflowInfo.getActionResultState(action);
		
		
		// At most one leading s is removed, so s1 becomes 1 and ss1 becomes s1; ids without it
		// pass through unchanged.
		String stringIdentifier = resultStateId.getStringIdentifier();
		if (stringIdentifier.startsWith("s")) { //$NON-NLS-1$
			stringIdentifier = stringIdentifier.substring(1);
		}		
		
		return Identifier.create(IState.class, stringIdentifier);
	}   
    
    /**
     * Linear scan comparing with equals rather than ==.
     */
    private boolean contains(Identifier<IWorkflowAction>[] actionIds, Identifier<IWorkflowAction> action) {
    	for (Identifier<IWorkflowAction> actionId : actionIds) {
    		if (actionId.equals(action)) {
    			return true;
    		}
    	}
    	return false;
    }
}
