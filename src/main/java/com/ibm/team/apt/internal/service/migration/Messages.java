/*
 * Loads server-side messages from one resource bundle read at class initialization; a missing key
 * returns the key wrapped in exclamation marks, such as "!ABC!" for "ABC".
 */
package com.ibm.team.apt.internal.service.migration;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.migration.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
