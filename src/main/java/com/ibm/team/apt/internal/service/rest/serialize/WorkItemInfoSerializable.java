/*
 * Extends work item serialization with data held by a WorkItemInfo wrapper: progress information,
 * converted into a fresh ProgressInformationDTO, and a reference to the parent serialized through
 * the serializer's workItemInfo method. Each extra is written only when the wrapper holds it,
 * otherwise the field stays unset. createDTO supplies a plain WorkItemDTO.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemDTO;
import com.ibm.team.apt.internal.service.progress.ProgressServer;
import com.ibm.team.apt.internal.service.tools.WorkItemInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

public class WorkItemInfoSerializable extends WorkItemSerializable {
	
	private final WorkItemInfo fWorkItemInfo;

	public WorkItemInfoSerializable(WorkItemInfo workItemInfo) {
		// The wrapper's handle becomes the target, so the inherited work item serialization runs
		// on the wrapped work item.
		super(workItemInfo.getHandle());
		fWorkItemInfo = workItemInfo;
	}
	
	@Override
	public WorkItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		WorkItemDTO result = super.serialize(cx);
		// Without progress information the DTO's progress field is left unset.
		if (fWorkItemInfo.getProgressInfo() != null) {
			result.setProgressInformation(ProgressServer.convert(fWorkItemInfo.getProgressInfo(), 
				RestFactory.eINSTANCE.createProgressInformationDTO()));
		}
		if (fWorkItemInfo.getParent() != null) {
			result.setParent(cx.getSerializer().workItemInfo(fWorkItemInfo.getParent(), 2));
		}
		return result;
	}
	
	@Override
	protected WorkItemDTO createDTO() {
		return RestFactory.eINSTANCE.createWorkItemDTO();
	}

}
