/*
 * Looks up translatable server strings by key in a resource bundle that is loaded once, when the
 * class initializes.
 */
package com.ibm.team.apt.internal.service.wiki;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translatable server-side strings
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.wiki.messages"; //$NON-NLS-1$
      
    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
        // prevent instantiation
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key does not throw: the key comes back wrapped in exclamation marks, so
            // key foo gives !foo!.
            return '!' + key + '!';
        }
    }
}
