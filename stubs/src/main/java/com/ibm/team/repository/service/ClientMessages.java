// Stand-in for the team platform's lookup of texts in the locale of the request's client.
package com.ibm.team.repository.service;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

import standin.Server;

public class ClientMessages {

	private ClientMessages() {
	}

	/**
	 * Looks the key up in the bundle beside the given class (or the class of the given object), in
	 * the locale of the current request. A missing key throws MissingResourceException.
	 */
	public static String getString(Object owner, String bundleName, String key) {
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		return ResourceBundle.getBundle(bundleName, Server.requestLocale(), type.getClassLoader()).getString(key);
	}

	/** The locales of the current request's client, the preferred first; never empty. */
	public static Enumeration<Locale> getLocales() {
		return Collections.enumeration(Collections.singletonList(Server.requestLocale()));
	}
}
