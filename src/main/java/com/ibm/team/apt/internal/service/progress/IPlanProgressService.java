package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

/**
 * Internal service that computes progress for plans and work items
 */
public interface IPlanProgressService {
    /**
     * Computes the progress information for a plan
     * @param plan
     * @param includeAdditionalInfo
     * @return IProgressInformation
     * @throws TeamRepositoryException
     */
    IProgressInformation computeProgressForPlan(IIterationPlanRecordHandle plan, boolean includeAdditionalInfo) throws TeamRepositoryException;
    /**
     * Computes the progress information for a list of plans
     * @param plans
     * @param includeAdditionalInfo
     * @return List<IProgressInformation>
     * @throws TeamRepositoryException
     */
    List<IProgressInformation> computeProgressForPlans(List<IIterationPlanRecordHandle> plans, boolean includeAdditionalInfo) throws TeamRepositoryException;

    /**
     * Computes the progress information for a list of work items
     * @param workItems
     * @param projectArea
     * @param includeAdditionalInfo
     * @return List<IProgressInformationDetailed>
     * @throws TeamRepositoryException
     */
    List<IProgressInformationDetailed> computeProgressForWorkItems(List<IWorkItemHandle> workItems, IProjectAreaHandle projectArea, boolean includeAdditionalInfo)
        throws TeamRepositoryException;

    /**
     * Computes the progress information for a work item
     * @param handle
     * @param includeAdditionalInfo
     * @return IProgressInformationDetailed
     * @throws TeamRepositoryException
     */
    IProgressInformationDetailed computeProgressForWorkItem(IWorkItemHandle handle, boolean includeAdditionalInfo)
        throws TeamRepositoryException;

    /**
     * The item is a plain Object, so which item kinds are accepted is decided by the
     * implementation, not by this signature.
     */
    IProgressLabelProvider getProgressLabelProvider(Object item) throws TeamRepositoryException;

    /**
     * Unlike computeProgressForWorkItems, this variant takes no project area and no
     * includeAdditionalInfo flag. Grouping is given as a group id, a group value and an extra
     * query string.
     */
    List<IProgressInformationDetailed> computeProgressForWorkItemsByGroup(List<IWorkItemHandle> workItems, String groupId,
			String groupValue, String moreQuery) throws TeamRepositoryException;
}
