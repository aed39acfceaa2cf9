/*
 * Reads the progress mode and estimate output format from the first element of the configuration
 * data once, at construction, and keeps the default for any attribute that is missing or empty.
 */
package com.ibm.team.apt.internal.common.process;

import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;

/**
 * How the work items of a project area show their progress, from its configuration data
 * <code>com.ibm.team.apt.configuration.workItemProgressMode</code>:
 * <code>&lt;workItemProgressMode progressMode="TimeSpent" outputFormat="Mixed"/&gt;</code>. What
 * the first element leaves out has the defaults "TimeSpent" and {@link EstimateOutputFormat#Mixed}.
 */
public class EstimateConfiguration
{
	private static final String DEFAULT_PROGRESS_MODE = "TimeSpent"; //$NON-NLS-1$

	private String fProgressMode = DEFAULT_PROGRESS_MODE;
	private EstimateOutputFormat fOutputFormat = EstimateOutputFormat.Mixed;

	public EstimateConfiguration(IProcessConfigurationData data)
	{
		IProcessConfigurationElement[] elements = data.getElements();
		// Elements after the first are ignored; with no elements both defaults stay.
		if (elements.length > 0) {
			String progressMode = elements[0].getAttribute("progressMode"); //$NON-NLS-1$
			// An empty attribute counts as absent, so an empty progressMode keeps TimeSpent.
			if (progressMode != null && progressMode.length() > 0) {
				fProgressMode = progressMode;
			}
			String outputFormat = elements[0].getAttribute("outputFormat"); //$NON-NLS-1$
			if (outputFormat != null && outputFormat.length() > 0) {
				// Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name
				// that is not a constant, so a mistyped format makes construction fail.
				fOutputFormat = EstimateOutputFormat.valueOf(outputFormat);
			}
		}
	}

	public String getProgressMode()
	{
		return fProgressMode;
	}

	public EstimateOutputFormat getEstimateOutputFormat()
	{
		return fOutputFormat;
	}
}
