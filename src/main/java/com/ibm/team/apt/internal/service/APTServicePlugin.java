package com.ibm.team.apt.internal.service;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * This is the apt service plugin
 */
public class APTServicePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.ibm.team.apt.service";  //$NON-NLS-1$

	public final static String NLS_PLAN_NAME_WITH_ITERATION_SUFFIX = "APTServicePlugin.PlanNameWithIterationSuffix"; //$NON-NLS-1$
	
	/**
	 * Set when the plugin is constructed and cleared on stop, so getDefault returns null outside
	 * that span.
	 */
	private static APTServicePlugin fgDefault;

	/**
	 * The constructor.
	 */
	public APTServicePlugin() {
		fgDefault = this;
	}
	
	/**
	 * This method is called when the plug-in is stopped.
	 * 
	 * @param context The bundle context. Must not be <code>null</code>.
	 */
	public void stop(BundleContext context) throws Exception {
		fgDefault = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static APTServicePlugin getDefault() {
		return fgDefault;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	/**
	 * Both message variants log at ERROR severity and also use ERROR as the status code.
	 */
	public void log(String message, Exception x) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, x));
	}

	public void log(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
	}

}
