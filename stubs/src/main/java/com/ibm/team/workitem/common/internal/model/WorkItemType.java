// Stand-in for the work item component's work item type of a process specification, or a placeholder for one.
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.net.URL;
import java.util.List;

public class WorkItemType implements IWorkItemType {

	private final String fIdentifier;
	private final String fDisplayName;
	private final String fCategory;
	private final List<IAttributeHandle> fCustomAttributes;
	private final URL fIconURL;
	private final URL fDimmedIconURL;

	/**
	 * A type of the project area: its id, name, other ids it is known by, category (the types of
	 * a category share a workflow), custom attributes, icons and position among the types; the
	 * stand-in keeps what its callers read.
	 */
	public WorkItemType(IProjectAreaHandle projectArea, String identifier, String displayName, List<String> aliases, String category, List<IAttributeHandle> customAttributes, URL iconURL, URL dimmedIconURL, int sequenceValue) {
		fIdentifier = identifier;
		fDisplayName = displayName;
		fCategory = category;
		fCustomAttributes = customAttributes;
		fIconURL = iconURL;
		fDimmedIconURL = dimmedIconURL;
	}

	public String getIdentifier() {
		return fIdentifier;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public String getCategory() {
		return fCategory;
	}

	public List<IAttributeHandle> getCustomAttributes() {
		return fCustomAttributes;
	}

	public URL getIconURL() {
		return fIconURL;
	}

	public URL getDimmedIconURL() {
		return fDimmedIconURL;
	}

	@Override
	public String toString() {
		return fIdentifier;
	}
}
