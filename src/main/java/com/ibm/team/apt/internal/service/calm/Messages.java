package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message lookup for this package's bundle. Missing keys never throw and come back wrapped in '!'.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.calm.messages"; //$NON-NLS-1$
	/**
	 * The bundle is loaded once, at class initialization.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);
	private static final Messages SELF= new Messages();

	private Messages() {}

	/** 
	 * Get the server string for given key, if missing return the key enclosed in '!'.
	 * 
	 * @param key
	 * @return server string
	 */
	public static String getServerString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, key "Foo.Bar" yields "!Foo.Bar!".
			return '!' + key + '!';
		}
	}
	
	/** 
	 * Get the client string for given key, if missing return the key enclosed in '!'.
	 * 
	 * @param key
	 * @return client string
	 */
	public static String getClientString(String key) {
		try {
			// Client strings go through ClientMessages with this class's single instance and
			// bundle name, not through the static bundle.
			return ClientMessages.getString(SELF, BUNDLE_NAME , key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
