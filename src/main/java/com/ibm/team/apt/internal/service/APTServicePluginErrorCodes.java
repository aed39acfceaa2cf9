package com.ibm.team.apt.internal.service;

/**
 * Contains all error codes that might be returned in error Status of this plug-in.
 * 
 */
public interface APTServicePluginErrorCodes {

	/**
	 * Error code if no category is defined for a project area or a team area.
	 */
	public static final int NO_CATEGORY_DEFINED_FOR_TEAM_AREA = 1;
	
}
