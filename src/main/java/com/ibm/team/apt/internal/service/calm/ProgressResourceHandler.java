/*
 * Resolves the progress child resource of plans and work items for the OSLC layer, either from a
 * request context whose parent is an item resource or directly from an item handle. Both paths end
 * in a ProgressResource built with the plan progress service looked up from this service. For
 * handles, createContext first binds the path template registered for the handler id with the
 * item's UUID. Items or handles of any other kind yield null.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.VariablePath;
import com.ibm.team.workitem.service.internal.oslc.resources.ItemResource;

import java.util.HashMap;
import java.util.Map;

public class ProgressResourceHandler extends AbstractService implements IResourceHandler {

	/**
	 * Registry keys under which createContext looks up the plan and the work-item path templates;
	 * they are package-visible.
	 */
	static final String PLAN_HANDLER_ID = "com.ibm.team.apt.resourceHandler.planProgress"; //$NON-NLS-1$
	static final String WORKITEM_HANDLER_ID = "com.ibm.team.apt.resourceHandler.workItemProgress"; //$NON-NLS-1$

	private static final String VAR_ID = "id"; //$NON-NLS-1$

	public ProgressResourceHandler() {
	}

	public IResource getResource(ResourceContext context) {
		try {
			IResource itemResource = context.getParentResource();
			// Progress exists only beneath an item resource; any other parent, including null,
			// gives no resource.
			if (!(itemResource instanceof ItemResource)) {
				return null;
			}
			// Otherwise, return the correct resource type.
			IAuditable item = ((ItemResource) itemResource).findItem();
			// Plan records are tested before work items, and an item of neither type falls through
			// to null.
			if (item instanceof IIterationPlanRecord) {
				return new ProgressResource(context, (IIterationPlanRecord) item, (IPlanProgressService) getService(IPlanProgressService.class));
			} else if (item instanceof IWorkItem) {
				return new ProgressResource(context, (IWorkItem) item, (IPlanProgressService) getService(IPlanProgressService.class));
			}
			return null;
		} catch (TeamRepositoryException e) {
			throw new IllegalArgumentException(e);
		} catch (BadRequestException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public IResource getResourceFor(String containerId, Object handle) {
		if (handle instanceof IIterationPlanRecordHandle) {
			IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle) handle;
			// Plan and work-item handles use different handler ids, so each gets the URL template
			// registered for its own kind.
			ResourceContext context = createContext(planHandle, PLAN_HANDLER_ID);
			return new ProgressResource(context, planHandle, (IPlanProgressService) getService(IPlanProgressService.class));
		} else if (handle instanceof IWorkItemHandle) {
			IWorkItemHandle workItemHandle = (IWorkItemHandle) handle;
			ResourceContext context = createContext(workItemHandle, WORKITEM_HANDLER_ID);
			return new ProgressResource(context, workItemHandle, (IPlanProgressService) getService(IPlanProgressService.class));
		}
		return null;
	}

	private static ResourceContext createContext(IItemHandle handle, String handlerId) {
		// Create a resource context for a child representation element of the
		// work item resource.
		Map<String, String> pathElements = new HashMap<String, String>();
		// The item's UUID string is the only value supplied, bound to the template variable named
		// id.
		pathElements.put(VAR_ID, handle.getItemId().getUuidValue());
		// Get the variable path (template) registered for this resource and
		// bind it with the current path elements.
		VariablePath varPath = ResourceHandlerRegistry.getInstance().getPath(handlerId);
		IPath path = varPath.bind(pathElements);
		// Create the context object.
		return new ResourceContext(path, varPath.getVariablePath());
	}

}
