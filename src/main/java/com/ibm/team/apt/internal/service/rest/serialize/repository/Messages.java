/*
 * Looks up localized strings by key from this package's messages bundle for server use, and
 * through ClientMessages for client use, both with the same bundle name.
 */
package com.ibm.team.apt.internal.service.rest.serialize.repository;

import com.ibm.team.repository.service.ClientMessages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.rest.serialize.repository.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getServerString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks instead of an exception; for
            // example, foo gives !foo!.
            return '!' + key + '!';
        }
    }

    public static String getClientString(String key) {
        return ClientMessages.getString(Messages.class, BUNDLE_NAME, key);
    }

}
