/*
 * Plan calls wrap each plan handle in a PlanResolveHelper over one session store per call; work
 * item calls pass a new WorkItemResolver and a new store. All computing is done by the one
 * PlanProgressService held in a field, and since nothing is cached here, clearCaches has nothing
 * to do.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.service.AbstractPlanService;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The progress service: computes with a {@link PlanProgressService} that has this service as its
 * provider of services, each call with a session item store of its own. The progress of a work item
 * holds the item itself and its descendants, and no real time (whatever includeAdditionalInfo says).
 */
public class PlanProgressServiceProvider extends AbstractPlanService implements IPlanProgressService {

	/**
	 * One instance serves every call; it is given this service so that it reaches other services
	 * through it.
	 */
	private final PlanProgressService fProgressService = new PlanProgressService(this);

	public IProgressInformation computeProgressForPlan(IIterationPlanRecordHandle plan, boolean includeAdditionalInfo) throws TeamRepositoryException {
		// Runs the list form on a one-element list and returns the first entry of its result.
		return computeProgressForPlans(Collections.singletonList(plan), includeAdditionalInfo).get(0);
	}

	public List<IProgressInformation> computeProgressForPlans(List<IIterationPlanRecordHandle> plans, boolean includeAdditionalInfo) throws TeamRepositoryException {
		// One store for the whole list, so items shared between plans are read through the same
		// store during this call.
		IPlanningItemStore itemStore = createSessionItemStore();
		List<AbstractPlanResolveHelper> planResolvers = new ArrayList<AbstractPlanResolveHelper>(plans.size());
		// Resolvers follow the order of the given plans.
		for (IIterationPlanRecordHandle plan : plans) {
			planResolvers.add(new PlanResolveHelper(plan, itemStore));
		}
		return fProgressService.computeProgressForPlans(planResolvers, includeAdditionalInfo);
	}

	public List<IProgressInformationDetailed> computeProgressForWorkItems(List<IWorkItemHandle> workItems, IProjectAreaHandle projectArea, boolean includeAdditionalInfo)
			throws TeamRepositoryException {
		// includeAdditionalInfo is not read: false is always passed in its place, and projectArea
		// goes through unchanged.
		return fProgressService.computeProgressForWorkItems(workItems, new WorkItemResolver(getWorkItemServer()), false, projectArea, createSessionItemStore());
	}

	public IProgressInformationDetailed computeProgressForWorkItem(IWorkItemHandle handle, boolean includeAdditionalInfo) throws TeamRepositoryException {
		// Like the list form but without a project area; a new resolver and a new session store on
		// each call.
		return fProgressService.computeProgressForWorkItem(handle, new WorkItemResolver(getWorkItemServer()), false, createSessionItemStore());
	}

	public IProgressLabelProvider getProgressLabelProvider(Object item) throws TeamRepositoryException {
		return fProgressService.getProgressLabelProvider(item);
	}

	/** Keeps no caches: each call reads through a session item store of its own. */
	@Override
	protected void clearCaches(IProjectAreaHandle projectAreaHandle) {
	}

	/** Not offered: progress by group is computed for a plan view's group (PlanProgressService). */
	public List<IProgressInformationDetailed> computeProgressForWorkItemsByGroup(List<IWorkItemHandle> workItems, String groupId, String groupValue, String moreQuery)
			throws TeamRepositoryException {
		// Throws for any arguments, without reading them.
		throw new UnsupportedOperationException();
	}
}
