/*
 * Serializes a work item for the web UI from a WorkItemInfo, whose handle goes to the superclass
 * constructor. serialize lets the superclass build the base DTO, then adds progress information
 * and a parent when the info carries them.
 */
package com.ibm.team.apt.internal.service.rest.serialize.workitem;

import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemDTO;
import com.ibm.team.apt.internal.service.progress.ProgressServer;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.tools.WorkItemInfo;
import com.ibm.team.repository.common.TeamRepositoryException;

public class WorkItemInfoSerializable extends WorkItemSerializable {

    private final WorkItemInfo fWorkItemInfo;

    public WorkItemInfoSerializable(WorkItemInfo workItemInfo) {
        super(workItemInfo.getHandle());
        fWorkItemInfo = workItemInfo;
    }
    
    @Override
    public WorkItemDTO serialize(final WebUISerializationContext cx) throws TeamRepositoryException {
        WorkItemDTO result = super.serialize(cx);

        // Progress is copied into a freshly created ProgressInformationDTO; when there is no
        // progress, the field stays unset.
        if (fWorkItemInfo.getProgressInfo() != null) {
            result.setProgressInformation(ProgressServer.convert(fWorkItemInfo.getProgressInfo(), RestFactory.eINSTANCE.createProgressInformationDTO()));
        }
        
        if (fWorkItemInfo.getParent() != null) {
            // The parent is serialized through the context's serializer, so it uses the same
            // conversion path as other work item infos.
            result.setParent(cx.getSerializer().workItemInfo(fWorkItemInfo.getParent(), 1));
        }
        
        return result;
    }
    
    @Override
    protected WorkItemDTO createDTO() {
        // Supplies a plain WorkItemDTO from the RestFactory singleton.
        return RestFactory.eINSTANCE.createWorkItemDTO();
    }
}
