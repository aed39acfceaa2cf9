// Stand-in for the work item component's HTTP helpers.
package com.ibm.team.workitem.service.internal.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class HttpUtils {

	private HttpUtils() {
	}

	/** The text percent-encoded as UTF-8, a blank as %20. */
	public static String urlEncode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
