// Stand-in for the team platform's security helpers: content types safe to serve for content users uploaded.
package com.ibm.team.repository.service.permission;

import java.util.Locale;

public final class SecurityHelper {

	private SecurityHelper() {
	}

	/**
	 * The content type to serve uploaded content with: text/plain for the types a browser would
	 * run or render as markup (HTML, XHTML, SVG, XML, scripts), the type itself for any other.
	 */
	public static String getContentTypeForUntrustedRequest(String contentType) {
		if (contentType == null) {
			return null;
		}
		String type = contentType.split(";")[0].trim().toLowerCase(Locale.ENGLISH); //$NON-NLS-1$
		boolean active = type.equals("text/html") || type.endsWith("+xml") || type.endsWith("/xml") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				|| type.contains("javascript") || type.contains("ecmascript"); //$NON-NLS-1$ //$NON-NLS-2$
		return active ? "text/plain" : contentType; //$NON-NLS-1$
	}
}
