package com.ibm.team.apt.internal.service.projectarea;

import com.ibm.team.repository.common.util.CommonMessages;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;

/**
 * Bundle of the messages used by the project area service.
 */
public class Messages {
	
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.projectarea.messages"; //$NON-NLS-1$
	
    /**
     * Returns the string.
     * 
     * @param key key
     * 
     * @return the string
     */
    public static String getString(String key) {
    	return CommonMessages.getString(Messages.class, BUNDLE_NAME, key);
    }
    
	/**
	 * A null context falls back to the bundle lookup without a localization context. Otherwise the
	 * lookup goes through the given context.
	 */
	public static String getString(LocalizationContext context, String key) {
		if (context == null) {
			return getString(key);
		} else {
			return context.getString(Messages.class, BUNDLE_NAME, key);
		}
	}
}
