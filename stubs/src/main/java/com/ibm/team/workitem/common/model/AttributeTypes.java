// Stand-in for the work item component's attribute types: a type that is none of the platform's is an enumeration's id.
package com.ibm.team.workitem.common.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class AttributeTypes {

	private static final Set<String> PLATFORM_TYPES = new HashSet<String>(Arrays.asList("smallString", "mediumString", "string", "mediumHtml", "html", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"timestamp", "integer", "long", "float", "decimal", "boolean", "duration", "tags", "type", "uuid", "state", "resolution", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			"projectArea", "teamArea", "category", "interval", "contributor", "workItem", "deliverable")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	private AttributeTypes() {
	}

	public static boolean isEnumerationAttributeType(String attributeType) {
		return attributeType != null && !PLATFORM_TYPES.contains(attributeType);
	}
}
