// Stand-in for the work item component's OSLC base of the resources of repository items.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ETagUtil;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeRegistry;
import com.ibm.team.workitem.common.internal.oslc.mappings.EMFAttributeDescriptor;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.common.internal.oslc.mappings.LinkAttributeDescriptor;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.ICompositeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import standin.ItemType;

/**
 * The item is given, or fetched on first use by the id that the context's path names
 * (variable <code>id</code>).
 */
public abstract class ItemResource<T extends IAuditable> extends CompositeResource {

	private final IItemType fItemType;
	private final IRepositoryItemService fItemService;
	private T fItem;

	public ItemResource(ResourceContext context, T item, IItemType itemType, String type, IRepositoryItemService itemService) {
		super(context, type);
		fItem = item;
		fItemType = itemType;
		fItemService = itemService;
	}

	/** The current item; ItemNotFoundException when there is none. */
	@SuppressWarnings("unchecked")
	public T findItem() throws TeamRepositoryException, BadRequestException {
		if (fItem == null) {
			fItem = (T) fItemService.fetchItem(getItemHandle(), IRepositoryItemService.COMPLETE);
		}
		return fItem;
	}

	public IItemHandle getItemHandle() throws TeamRepositoryException, BadRequestException {
		if (fItem != null) {
			return fItem.getItemHandle();
		}
		try {
			return fItemType.createItemHandle(UUID.valueOf(getContext().getVariable("id")), null); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			throw new BadRequestException(e.getMessage(), e);
		}
	}

	protected IRepositoryItemService getItemService() {
		return fItemService;
	}

	/** Takes the item's new state, e.g. after a save. */
	protected void updateItem(T item) {
		fItem = item;
	}

	/** The attribute of this resource's type with the property, or null. */
	public IAttributeResource getAttribute(Property property, Version version) {
		final IAttributeDescriptor descriptor = AttributeRegistry.getInstance().getAttribute(getType(), property, version);
		return descriptor == null ? null : () -> descriptor;
	}

	/** The properties of the link attributes of this resource's type. */
	public Collection<Property> getLinkProperties(Version version) {
		List<Property> properties = new ArrayList<Property>();
		for (IAttributeDescriptor attribute : AttributeRegistry.getInstance().getAttributes(getType())) {
			if (attribute instanceof LinkAttributeDescriptor) {
				properties.add(attribute.getProperty(version));
			}
		}
		return properties;
	}

	/**
	 * The custom value of the attribute when the resource computes one; else the item's property
	 * of the attribute's internal identifier.
	 */
	public IResource getChildResource(IAttributeResource attribute, RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
		Object value = getCustomValue(attribute.getDescriptor());
		if (value == null && attribute.getDescriptor() instanceof EMFAttributeDescriptor) {
			value = ItemType.of(findItem()).get(attribute.getDescriptor().getInternalIdentifier());
		}
		return value instanceof IResource ? (IResource) value : getResource(attribute, value);
	}

	/** A value the resource computes for the attribute, or null. */
	protected Object getCustomValue(IAttributeDescriptor attribute) throws TeamRepositoryException, BadRequestException {
		return null;
	}

	/** Applies the request's properties; stores the change when store is true. */
	public abstract ICompositeResource update(RequestParameters parameters, boolean store) throws TeamRepositoryException, BadRequestException;

	@Override
	public String getETag() throws TeamRepositoryException, BadRequestException {
		return ETagUtil.eTagFor(findItem(), null);
	}

	/** Deletes the item. */
	@Override
	public void delete() throws TeamRepositoryException, BadRequestException {
		fItemService.deleteItem(findItem().getItemHandle());
	}
}
