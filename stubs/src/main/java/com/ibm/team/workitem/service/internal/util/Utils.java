// Stand-in for the work item component's server utilities: the named location of a work item, [repository URL]resource/itemName/com.ibm.team.workitem.WorkItem/<number>.
package com.ibm.team.workitem.service.internal.util;

import com.ibm.team.workitem.common.model.IWorkItem;

public final class Utils {

	private Utils() {
	}

	/** The URL of the work item with the number, which stays the same for all its states. */
	public static String createNamedURL(int workItemId, String repositoryUrl) {
		String base = repositoryUrl.endsWith("/") ? repositoryUrl : repositoryUrl + '/'; //$NON-NLS-1$
		return base + "resource/itemName/" + IWorkItem.ITEM_TYPE.getNamespaceURI() + '.' + IWorkItem.ITEM_TYPE.getName() + '/' + workItemId; //$NON-NLS-1$
	}
}
