// Stand-in for the work item component's utilities of URLs.
package com.ibm.team.workitem.common.internal.util;

public final class Utils {

	private Utils() {
	}

	/** The repository URL with the plain HTTP scheme. */
	public static String getHttpRepositoryUrl(String repositoryUrl) {
		return repositoryUrl != null && repositoryUrl.startsWith("https:") ? "http:" + repositoryUrl.substring("https:".length()) : repositoryUrl; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
