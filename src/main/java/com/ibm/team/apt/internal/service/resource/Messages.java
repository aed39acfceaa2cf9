/*
 * Looks up server-side strings in a resource bundle loaded once at class initialization; a missing
 * key comes back wrapped in exclamation marks, so key foo yields !foo!.
 */
package com.ibm.team.apt.internal.service.resource;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.resource.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// no instances
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
