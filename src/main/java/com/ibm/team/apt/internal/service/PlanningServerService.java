/*
 * Hands planning lookups to the plan service, each call with a new session item store from it, and
 * returns plain values: a list of work item type ids or a public ComplexityAttribute.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.ComplexityAttribute;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.apt.service.IPlanningServerService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Planning lookups for other server components, answered from the project area's planning
 * configuration.
 */
public class PlanningServerService extends AbstractService implements IPlanningServerService
{
	/**
	 * The work item types that the configuration binds as top-level plan items; empty when it
	 * binds none.
	 */
	public List<String> fetchTopLevelWorkItemTypes(IProcessAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException
	{
		WorkItemResolver resolver = new WorkItemResolver(getService(IWorkItemServer.class));
		// Copied into a new ArrayList, so the caller owns the list; the monitor is not passed on.
		return new ArrayList<String>(resolver.fetchTopLevelItemTypes(projectArea, getPlanService().createSessionItemStore()).getWorkItemTypes());
	}

	/**
	 * The complexity attribute of the process area's project area, or null when it configures
	 * none.
	 */
	public ComplexityAttribute fetchComplexityAttribute(IProcessAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException
	{
		IIterationPlanService planService = getPlanService();
		// One session store serves both the area fetch below and the configuration lookup.
		IPlanningItemStore itemStore = planService.createSessionItemStore();
		// A project area handle is used as it is; any other area, such as a team area, is fetched
		// complete to read its project area, since findComplexityAttribute2 takes a project area.
		IProjectAreaHandle handle = projectArea instanceof IProjectAreaHandle ? (IProjectAreaHandle) projectArea
				: ((IProcessArea) itemStore.fetchCompleteItem(projectArea, monitor)).getProjectArea();
		IComplexityAttribute attribute = planService.findComplexityAttribute2(handle, itemStore, monitor);
		// Copies the id and both display names into the public type, so the internal attribute
		// object is not returned.
		return attribute == null ? null : new ComplexityAttribute(attribute.getAttributeId(), attribute.getDisplayName(), attribute.getShortDisplayName());
	}

	private IIterationPlanService getPlanService()
	{
		return getService(IIterationPlanService.class);
	}
}
