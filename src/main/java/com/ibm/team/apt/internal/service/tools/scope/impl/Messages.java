/*
 * Looks up server-side text by key in this package's messages bundle, which is loaded once when
 * the class initializes.
 */
package com.ibm.team.apt.internal.service.tools.scope.impl;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.tools.scope.impl.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, for example !Foo.Bar!,
			// instead of an exception.
			return new StringBuilder().append('!').append(key).append('!').toString();
		}
	}
}
