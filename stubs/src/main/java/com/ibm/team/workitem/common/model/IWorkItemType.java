// Stand-in for the work item component's work item type, declared in the process specification.
package com.ibm.team.workitem.common.model;

public interface IWorkItemType {

	String getIdentifier();

	String getDisplayName();

	String getCategory();
}
