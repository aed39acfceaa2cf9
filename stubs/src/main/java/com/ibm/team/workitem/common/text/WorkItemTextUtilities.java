// Stand-in for the work item component's text helpers.
package com.ibm.team.workitem.common.text;

import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.TimeZone;

public final class WorkItemTextUtilities {

	private WorkItemTextUtilities() {
	}

	/** The work item's number as the user reads it. */
	public static String formatWorkItemId(IWorkItem workItem, TimeZone timeZone) {
		return Integer.toString(workItem.getId());
	}

	/** The text of a work item: its number and summary. */
	public static String getWorkItemText(String id, String summary) {
		return id + ": " + summary; //$NON-NLS-1$
	}
}
