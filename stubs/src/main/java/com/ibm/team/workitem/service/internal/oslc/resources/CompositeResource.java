// Stand-in for the work item component's OSLC base of resources with attributes.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.ICompositeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

public abstract class CompositeResource implements ICompositeResource {

	/** The plain value of an attribute: text, a number, a date, a URI or an item handle. */
	public static final class Value implements IResource {

		private final String fType;
		private final Object fValue;

		Value(String type, Object value) {
			fType = type;
			fValue = value;
		}

		public Object getValue() {
			return fValue;
		}

		public String getType() {
			return fType;
		}
	}

	private final ResourceContext fContext;
	private final String fType;

	protected CompositeResource(ResourceContext context, String type) {
		fContext = context;
		fType = type;
	}

	public ResourceContext getContext() {
		return fContext;
	}

	public String getType() {
		return fType;
	}

	/** The resource of the attribute's value; null for a null value. */
	protected IResource getResource(IAttributeResource attribute, Object value) {
		return value == null ? null : new Value(attribute.getDescriptor().getAttributeType(), value);
	}
}
