/*
 * Serves plan records through the repository CRUD service. Serializer turns items into REST
 * resources from ResourceHandlerRegistry and falls back to the base serialization when no resource
 * applies. Deserializer applies updates by running a PATCH against the item's registered resource.
 * It then throws RequestHandledException, which serializeError swallows because the response is
 * already written. Creating and updating return the working copy unchanged, and deletion goes
 * through the registered resource. RequestCache is cleared around each serialize and PATCH step.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.BaseCrudDeserializer;
import com.ibm.team.repository.service.BaseCrudSerializer;
import com.ibm.team.repository.service.ICrudDeserializer;
import com.ibm.team.repository.service.ICrudSerializer;
import com.ibm.team.repository.service.ICrudService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeTypeMapping;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestCache;
import com.ibm.team.workitem.service.internal.oslc.RequestFailedException;
import com.ibm.team.workitem.service.internal.oslc.RequestHandledException;
import com.ibm.team.workitem.service.internal.oslc.RequestHandler;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.resources.ErrorResource;
import com.ibm.team.workitem.service.internal.oslc.resources.ItemResource;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("nls")
public class PlanningCrudService extends AbstractCrudService {
	
	/**
	 * Writes plan records as REST resources. Other item types, and requests that
	 * ResourceUtils.avoidClash selects, go to the base serializer.
	 */
	private class Serializer extends BaseCrudSerializer {

		protected Serializer(ICrudService crudService, String repositoryURL) {
			super(crudService, repositoryURL);
		}
		
		
		@Override
		public void serializeItem(HttpServletRequest request, HttpServletResponse response, Location loc, IItem item) throws IOException {
			// When this check is true, the base serialization is used and RequestCache is left
			// untouched.
			if (ResourceUtils.avoidClash(request)) {
				super.serializeItem(request, response, loc, item);
				return;
			}
			try {
				// Clearing before and after keeps entries from an earlier request from being
				// reused, and no entry outlives this one, even when serialization throws.
				RequestCache.clearCache();
				
				if (item.getItemType().equals(IIterationPlanRecord.ITEM_TYPE)) {
					IResource resource= ResourceHandlerRegistry.getInstance().getResource("plan", item);
					if (resource == null) {
						super.serializeItem(request, response, loc, item);
					} else {
						serializeResource(request, response, resource);
					}
				} else {
					super.serializeItem(request, response, loc, item);
				}
			}
			finally {
				RequestCache.clearCache();
			}
		}

		@Override
		public void serializeItems(HttpServletRequest request, HttpServletResponse response, Location loc, List<IItem> items) throws IOException {
			if (ResourceUtils.avoidClash(request)) {
				super.serializeItems(request, response, loc, items);
				return;
			}
			
			try {
				RequestCache.clearCache();
				
				// The list branch decides on the location's item type rather than on each item's
				// type. All items are passed to one "plan" resource.
				if (loc.getItemType().equals(IIterationPlanRecord.ITEM_TYPE)) {
					IResource resource= ResourceHandlerRegistry.getInstance().getResource("plan", items);
					if (resource == null) {
						super.serializeItems(request, response, loc, items);
					} else {
						serializeResource(request, response, resource);
					}
				} else {
					super.serializeItems(request, response, loc, items);
				}
			} finally {
				RequestCache.clearCache();
			}
		}


		@Override
		public void serializeError(HttpServletRequest request, HttpServletResponse response, Throwable ex, Integer status) throws IOException {
			// The response was already written by a PATCH in deserializeWorkingCopy, so nothing
			// more is sent.
			if (ex instanceof RequestHandledException) {
				return;
			}
			// Reports the underlying cause, with the HTTP status recomputed from it, in place of
			// the wrapper.
			if (ex instanceof RequestFailedException) {
				ex= ((RequestFailedException)ex).getCause();
				status = ResourceUtils.getHttpStatus(ex);
			}
			// Only Exception instances can be wrapped in an ErrorResource; Errors and avoidClash
			// requests use the base error output.
			if (!ResourceUtils.avoidClash(request) && ex instanceof Exception) {
				IResource error = new ErrorResource((Exception) ex, status);
				serializeResource(request, response, error);
			} else {
				super.serializeError(request, response, ex, status);
			}
		}

		/**
		 * Renders any resource by running a GET handler against it. Links are built from the
		 * public repository URL.
		 */
		private void serializeResource(HttpServletRequest request, HttpServletResponse response, IResource resource) throws IOException {
			ResourceRequest resourceRequest= new ResourceRequest(request);
			RequestHandler handler= new RequestHandler(PlanningCrudService.this.getPublicRepositoryURL());
			handler.handleGET(resource, resourceRequest, response);
		}
	
	}

	
	/**
	 * Applies incoming changes to existing items through the OSLC resource layer instead of the
	 * base deserializer.
	 */
	private class Deserializer extends BaseCrudDeserializer {

		protected Deserializer(ICrudService crudService) {
			super(crudService);
		}

		@Override
		public IItem deserializeNewItem(IItemType itemType, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
			// Returning null here means no new plan record is built from the request body.
			if (itemType.equals(IIterationPlanRecord.ITEM_TYPE)) {
				// plan records are not deserialized here
				return null;
			}

			return super.deserializeNewItem(itemType, request, response);
		}

		@Override
		public IItem deserializeWorkingCopy(IItem item, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
			// Looks up the resource registered for the item's attribute type. If it is an
			// ItemResource, this method patches it directly.
			try {
				RequestCache.clearCache();
				
				ResourceRequest resourceRequest= new ResourceRequest(request);
				
				String type = AttributeTypeMapping.getAttributeType(item);
				IResource resource = type != null ? ResourceHandlerRegistry.getInstance().getResource(type, item) : null;
				
				// A missing type, a missing resource, or a resource of another kind skips the
				// patch, and null is returned.
				if (resource instanceof ItemResource<?>) {
					@SuppressWarnings("unchecked")
					ItemResource<IAuditable> itemResource = (ItemResource<IAuditable>) resource;
					RequestHandler handler= new RequestHandler(PlanningCrudService.this.getRequestRepositoryURL());
					handler.handlePATCH(itemResource, resourceRequest, response);
					// Thrown after a successful PATCH so the normal save path stops.
					// serializeError then ignores it because the response is complete.
					throw new RequestHandledException();
				}
			} finally {
				RequestCache.clearCache();
			}
			return null;
		}

		/**
		 * Virtual items are not deserialized; null is returned for every type.
		 */
		public IVirtual deserializeVirtual(IVirtualType type, HttpServletRequest request, HttpServletResponse response) throws IOException, TeamRepositoryException {
			return null;
		}
	}
	
	/**
	 * Falls back to the location service when the base class resolves no handle for the location.
	 */
	@Override
	public IItemHandle getItemHandle(Location loc) throws TeamRepositoryException{
		IItemHandle handle = super.getItemHandle(loc);
		if (handle == null) {
			handle = getLocationService().resolveItemHandle(loc);
		}
		return handle;
	}

	/**
	 * Creation is treated the same as an update.
	 */
	public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
		return updateItem(workingCopy, args);
	}

	/**
	 * Nothing is saved here; changes are applied during deserializeWorkingCopy.
	 */
	public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException {
		return workingCopy;
	}
	
	/**
	 * Deletes through the resource registered for the handle's attribute type. If no type or
	 * resource is found, the result is ItemNotFoundException.
	 */
	public void deleteItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException {
		String type = AttributeTypeMapping.getAttributeType(handle);
		IResource resource = type != null ? ResourceHandlerRegistry.getInstance().getResource(type, handle) : null;
		if (resource == null) {
			throw new ItemNotFoundException(handle);
		}
		// An ErrorResource means the lookup itself failed. Its exception is rethrown wrapped, so
		// serializeError can unwrap it and derive the status.
		if (resource instanceof ErrorResource) {
			throw new RequestFailedException(((ErrorResource)resource).getException());
		}
		// Any failure inside delete is wrapped the same way so the HTTP status comes from the
		// cause.
		try {
			resource.delete();
		} catch (Exception e) {
			throw new RequestFailedException(e);
		}
		
	}
	
	@Override
	public ICrudSerializer getSerializer() {
		return new Serializer(this, this.getRequestRepositoryURL());
	}

	@Override
	public ICrudDeserializer getDeserializer() {
		return new Deserializer(this);
	}
	
	@Override
	protected IRepositoryItemService getItemService() {
		return getService(IRepositoryItemService.class);
	}
	
	private ILocationService getLocationService() {
		return getService(ILocationService.class);
	}
}
