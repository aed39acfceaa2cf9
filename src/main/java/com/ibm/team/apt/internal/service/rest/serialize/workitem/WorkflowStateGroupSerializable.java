/*
 * Serializes a state group into a WorkflowStateGroupDTO with its identifier, top-level group id,
 * name, icon and state-resolution pairs. The group refers to states and resolutions only by
 * workflow id. Serialize therefore loads the project area's combined workflow infos once and, for
 * each pair, finds the workflow with a matching identifier and serializes the state and the
 * optional resolution against it. Pairs are added in the iteration order of the group's
 * collection.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.StateResolutionPairDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowStateGroupDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractProjectAreaUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IStateGroup;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.common.workflow.StateResolutionPair;

import java.net.URL;
import java.util.Collection;

public class WorkflowStateGroupSerializable extends AbstractProjectAreaUIItemSerializable<IStateGroup, WorkflowStateGroupDTO> {

	public WorkflowStateGroupSerializable(IStateGroup target, WebUISerializationContext cx, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		super(target, cx, projectArea);
	}

	@Override
	public String getProjectAreaLocalId() {
		return fTarget.getIdentifier();
	}

	@Override
	public ItemType getItemType() {
		return ItemType.WorkflowStateGroup;
	}

	@Override
	public WorkflowStateGroupDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkflowStateGroupDTO result = super.serialize(cx);
		result.setId(fTarget.getIdentifier());
		result.setTopLevelGroupId(fTarget.getTopLevelGroupId());
		
		// To get state information, we need to dig into the workflow definition
		ICombinedWorkflowInfos combinedWorkflowInfos = cx.getWorkItemService().findCombinedWorkflowInfos(fProjectArea, null);
		Collection<StateResolutionPair> stateResolutionPairs = fTarget.getStateResolutionPairs();
		for (StateResolutionPair stateResolutionPair : stateResolutionPairs) {
			IWorkflowInfo[] workflowInfos = combinedWorkflowInfos.getWorkflowInfos();
			for (IWorkflowInfo workflowInfo : workflowInfos) {
				// Only the first workflow whose identifier equals the pair's workflow id is used,
				// because of the break; a pair whose workflow id matches none is skipped and
				// leaves no entry in the DTO.
				if (workflowInfo.getIdentifier().equals(stateResolutionPair.getWorkflowId())) {
					StateResolutionPairDTO pairDTO = RestFactory.eINSTANCE.createStateResolutionPairDTO();
					pairDTO.setState(cx.getSerializer().state(stateResolutionPair.getStateId(), workflowInfo, fProjectArea, 2));
					Identifier<IResolution> resolutionId = stateResolutionPair.getResolutionId();
					// A pair without a resolution still yields a pair DTO, with its resolution set
					// to null rather than the pair being dropped.
					pairDTO.setResolution(resolutionId != null ? cx.getSerializer().workflowResolution(stateResolutionPair.getResolutionId(), workflowInfo, fProjectArea, 2) : null);
					result.getStateResolutionPairs().add(pairDTO);
					break;
				}
			}
		}
		return result;
		
	}

	@Override
	protected WorkflowStateGroupDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkflowStateGroupDTO();
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		return fTarget.getName();
	}
	
	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		// Unlike the state and resolution serializers, the icon comes from the group itself rather
		// than from a workflow info.
		return fTarget.getIconUrl();
	}	

}
