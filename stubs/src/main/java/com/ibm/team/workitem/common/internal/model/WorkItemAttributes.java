// Stand-in for the work item component's attribute helpers.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.Locale;

public final class WorkItemAttributes {

	private WorkItemAttributes() {
	}

	/** The attribute id that an identifier names (the stand-in maps no public id back). */
	public static String getAttributeId(Identifier<IAttribute> identifier) {
		return identifier.getStringIdentifier();
	}

	/**
	 * The public id of an attribute: a built-in one (an id without a dot) is
	 * <code>com.ibm.team.workitem.attribute.</code> and its id in lower case without the leading
	 * "internal" (internalPriority: ...attribute.priority); a custom attribute keeps its id.
	 */
	public static Identifier<IAttribute> getPropertyIdentifier(String attributeId) {
		if (attributeId.indexOf('.') >= 0) {
			return Identifier.create(IAttribute.class, attributeId);
		}
		String name = attributeId.startsWith("internal") ? attributeId.substring("internal".length()) : attributeId; //$NON-NLS-1$ //$NON-NLS-2$
		return Identifier.create(IAttribute.class, "com.ibm.team.workitem.attribute." + name.toLowerCase(Locale.ENGLISH)); //$NON-NLS-1$
	}
}
