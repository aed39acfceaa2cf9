// Stand-in for the team platform's lookup of texts shared by client and server.
package com.ibm.team.repository.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonMessages {

	private CommonMessages() {
	}

	/**
	 * Looks the key up in the bundle beside the given class; a missing key comes back wrapped in '!'.
	 */
	public static String getString(Class<?> owner, String bundleName, String key) {
		try {
			return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), owner.getClassLoader()).getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
