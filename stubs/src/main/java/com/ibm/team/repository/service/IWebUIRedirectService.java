// Stand-in for the team platform's redirect of item locations to the web UI pages that show the items.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IWebUIRedirectService {

	/** Whether this service has a web UI page for the item of the location. */
	boolean hasWebUI(Location location);

	/** The URI of the web UI page of the item of the location, or null. */
	String getWebUIURI(Location location) throws TeamRepositoryException;
}
