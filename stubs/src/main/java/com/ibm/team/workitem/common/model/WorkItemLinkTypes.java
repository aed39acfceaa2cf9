// Stand-in for the work item component's link types of work items: parent links (source the child, target the parent), references to work items.
package com.ibm.team.workitem.common.model;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.factory.IReferenceFactory;

public final class WorkItemLinkTypes {

	/** The link from a work item (its source) to its parent (its target). */
	public static final String PARENT_WORK_ITEM = "com.ibm.team.workitem.linktype.parentworkitem"; //$NON-NLS-1$

	private WorkItemLinkTypes() {
	}

	public static IItemReference createWorkItemReference(IWorkItemHandle workItem) {
		return IReferenceFactory.INSTANCE.createReferenceToItem(workItem);
	}
}
