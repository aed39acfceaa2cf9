// Stand-in for the work item component's work item type, declared in the process specification.
package com.ibm.team.workitem.common.model;

import java.net.URL;
import java.util.List;

public interface IWorkItemType {

	String getIdentifier();

	String getDisplayName();

	String getCategory();

	/** The custom attributes that work items of the type have. */
	List<IAttributeHandle> getCustomAttributes();

	/** The icon, or null. */
	URL getIconURL();

	/** The icon of closed work items, or null. */
	URL getDimmedIconURL();
}
