/*
 * Holds localized schedule-explanation strings, which the NLS static initializer fills from the
 * messages bundle when the class loads; field names must match the bundle keys.
 */
package com.ibm.team.apt.internal.service.calm.representations;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.service.calm.representations.messages"; //$NON-NLS-1$

	public static String ScheduleResource_EXPLAIN_ITERATION;
	public static String ScheduleResource_EXPLAIN_SNAPSHOT;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
