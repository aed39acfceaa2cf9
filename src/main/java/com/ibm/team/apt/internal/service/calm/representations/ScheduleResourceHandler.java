/*
 * Resolves the schedule child resource of work items, either from a request context whose parent
 * item resource holds a work item or directly from a work-item handle. Both paths create a
 * ScheduleResource that receives this handler as its enclosing service, through which it looks up
 * further services and the public repository URL. Handle-based requests first bind the registered
 * schedule path template with the work item's UUID. Anything else yields null.
 */
package com.ibm.team.apt.internal.service.calm.representations;

import com.ibm.team.repository.common.IAuditable;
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

/**
 * OSLC schedule resource handler.
 */
public class ScheduleResourceHandler extends AbstractService implements IResourceHandler {

	private static final String HANDLER_ID = "com.ibm.team.apt.resourceHandler.workItemSchedule"; //$NON-NLS-1$
	private static final String VAR_ID = "id"; //$NON-NLS-1$

	public ScheduleResourceHandler() { }

	@Override
	public IResource getResource(ResourceContext context) {
		try {
			IResource itemResource = context.getParentResource();
			// Only an item resource parent can carry a schedule; other parents, including null,
			// return null.
			if (!(itemResource instanceof ItemResource)) {
				return null;
			}
			// Otherwise, return the correct resource type.
			IAuditable item = ((ItemResource) itemResource).findItem();
			// Plans and other items are rejected, so only work items get a schedule.
			if (item instanceof IWorkItem) {
				return new ScheduleResource(context, (IWorkItem) item, this);
			}
			return null;
		} catch (TeamRepositoryException e) {
			throw new IllegalArgumentException(e);
		} catch (BadRequestException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public IResource getResourceFor(String containerId, Object handle) {
		if (handle instanceof IWorkItemHandle) {
			IWorkItemHandle workItemHandle = (IWorkItemHandle) handle;
			ResourceContext context = createContext(workItemHandle);
			return new ScheduleResource(context, workItemHandle, this);
		}
		return null;
	}

	private ResourceContext createContext(IWorkItemHandle workItem) {
		// Create a resource context for a child representation element of the
		// work item resource.
		Map<String, String> pathElements = new HashMap<String, String>();
		// The work item's UUID is the only value bound, under the template variable named id.
		pathElements.put(VAR_ID, workItem.getItemId().getUuidValue());
		// Get the variable path (template) registered for this resource and
		// bind it with the current path elements.
		VariablePath varPath = ResourceHandlerRegistry.getInstance().getPath(HANDLER_ID);
		IPath path = varPath.bind(pathElements);
		// Create the context object.
		return new ResourceContext(path, varPath.getVariablePath());
	}

}
