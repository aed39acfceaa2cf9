// Stand-in for the work item component's OSLC messages for clients.
package com.ibm.team.workitem.service.internal.oslc.resources;

import java.util.Map;

public final class Messages {

	private static final Map<String, String> fgMessages = Map.of(
			"TRSChangeEventResource.INVALID_CHANGE_EVENT", "The change event {0} is not valid for the tracked resource set"); //$NON-NLS-1$ //$NON-NLS-2$

	private Messages() {
	}

	/** The message of the key; the key enclosed in '!' when there is none. */
	public static String getClientString(String key) {
		String message = fgMessages.get(key);
		return message == null ? '!' + key + '!' : message;
	}
}
