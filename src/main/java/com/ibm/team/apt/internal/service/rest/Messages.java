/*
 * Looks up localized strings from the rest messages bundle, which is loaded once when the class
 * initializes.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.rest.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(BUNDLE_NAME);

    /**
     * Private, so the class is used only through its static lookups.
     */
    private Messages() {
    }

    /**
     * A missing key does not throw; it returns the key framed by exclamation marks, so key foo
     * yields !foo!.
     */
    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
    /**
     * Get web client aware message.
     * @param key
     * @return client message
     */
    public static String getClientString(String key) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
}
