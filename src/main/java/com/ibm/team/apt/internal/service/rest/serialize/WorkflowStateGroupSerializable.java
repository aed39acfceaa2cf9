/*
 * Serializes a state group into a WorkflowStateGroupDTO with its id, top-level group id, name and
 * icon. It also adds one state-resolution pair DTO for each pair of the group whose workflow is
 * found in the project area. Each pair names its workflow only by id, so serialize loads the
 * project area's combined workflow infos. It then matches on identifier to get the workflow info
 * that state and resolution lookups need.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.StateResolutionPairDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowStateGroupDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.common.workflow.StateResolutionPair;

import java.net.URL;
import java.util.Collection;

public class WorkflowStateGroupSerializable extends AbstractUIItemSerializable<IStateGroup, WorkflowStateGroupDTO> {

    public WorkflowStateGroupSerializable(IStateGroup target) {
        super(target);
    }

    @Override
    public WorkflowStateGroupDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
        WorkflowStateGroupDTO result = super.serialize(cx);
        result.setId(fTarget.getIdentifier());
        result.setTopLevelGroupId(fTarget.getTopLevelGroupId());

        // Loaded once per call and then searched for every pair.
        ICombinedWorkflowInfos combinedWorkflowInfos = cx.getWorkItemService().findCombinedWorkflowInfos(cx.getProjectArea(), null);
        Collection<StateResolutionPair> stateResolutionPairs = fTarget.getStateResolutionPairs();
        for (StateResolutionPair stateResolutionPair: stateResolutionPairs) {
            for (IWorkflowInfo workflowInfo: combinedWorkflowInfos.getWorkflowInfos()) {
                // Linear search by workflow id. When no workflow matches, the inner loop ends
                // without adding anything, so that pair is silently left out of the DTO.
                if (!workflowInfo.getIdentifier().equals(stateResolutionPair.getWorkflowId())) {
                    continue;
                }
                
                StateResolutionPairDTO pairDTO = RestFactory.eINSTANCE.createStateResolutionPairDTO();
                pairDTO.setState(cx.getSerializer().state(stateResolutionPair.getStateId(), workflowInfo, 0));
                Identifier<IResolution> resolutionId = stateResolutionPair.getResolutionId();
                // A pair without a resolution gets a null resolution in its DTO instead of a
                // serialized one.
                pairDTO.setResolution(resolutionId != null ? cx.getSerializer().workflowResolution(
                        stateResolutionPair.getResolutionId(),
                        workflowInfo,
                        0) : null);
                result.getStateResolutionPairs().add(pairDTO);
                // Stops at the first matching workflow, so each pair is added at most once even if
                // two workflow infos share an identifier.
                break;
            }
        }
        
        return result;
    }

    @Override
    protected WorkflowStateGroupDTO createDTO() {
        return RestFactory.eINSTANCE.createWorkflowStateGroupDTO();
    }

    public String getItemId() {
        return fTarget.getIdentifier();
    }

    public String getStateId() {
        return null;
    }

    public ItemType getItemType() {
        return ItemType.WorkflowStateGroup;
    }

    @Override
    protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getName();
    }

    @Override
    protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
        return fTarget.getIconUrl();
    }
}
