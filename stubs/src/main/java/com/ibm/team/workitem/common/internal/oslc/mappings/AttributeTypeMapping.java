// Stand-in for the work item component's OSLC type of the resources of items (declared in plugin.xml, see AttributeRegistry).
package com.ibm.team.workitem.common.internal.oslc.mappings;

import com.ibm.team.repository.common.IItemHandle;

public final class AttributeTypeMapping {

	private AttributeTypeMapping() {
	}

	/** The resource type of the item or handle, or null. */
	public static String getAttributeType(Object item) {
		return item instanceof IItemHandle ? AttributeRegistry.getInstance().getType(((IItemHandle) item).getItemType()) : null;
	}
}
