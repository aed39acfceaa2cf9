/*
 * Lists the quantities a plan mode's progress bars can count, each with a fixed label.
 */
package com.ibm.team.apt.internal.common;

/**
 * What the progress bars of a plan mode count.
 */
public enum ProgressMode
{
	/** The estimated work done and left. */
	ESTIMATES("Estimates"), //$NON-NLS-1$
	/** The complexity (e.g. story points) of the items done and left. */
	COMPLEXITY("Complexity"), //$NON-NLS-1$
	/** No progress bars. */
	NONE("None"); //$NON-NLS-1$

	/**
	 * The label given with each constant, e.g. "Complexity".
	 */
	private final String fLabel;

	private ProgressMode(String label)
	{
		fLabel = label;
	}

	public String getLabel()
	{
		return fLabel;
	}
}
