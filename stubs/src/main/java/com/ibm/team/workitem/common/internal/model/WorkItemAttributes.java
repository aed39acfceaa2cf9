// Stand-in for the work item component's attribute helpers.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

public final class WorkItemAttributes {

	private WorkItemAttributes() {
	}

	/** The attribute id that an identifier names (the stand-in knows no other names of an attribute). */
	public static String getAttributeId(Identifier<IAttribute> identifier) {
		return identifier.getStringIdentifier();
	}
}
