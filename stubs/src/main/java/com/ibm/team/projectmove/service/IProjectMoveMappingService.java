// Stand-in for the project move's mapping of source URLs to the target server's.
package com.ibm.team.projectmove.service;

public interface IProjectMoveMappingService {

	/** The target's URL of a URL on the source server, or null for any other URL. */
	String getTargetURL(String sourceURL);
}
