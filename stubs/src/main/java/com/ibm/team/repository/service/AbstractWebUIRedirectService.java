// Stand-in for the team platform's base class of web UI redirect services.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class AbstractWebUIRedirectService extends AbstractService {

	/** The item the location names. */
	protected IItem getItem(Location location) throws TeamRepositoryException {
		return getService(ILocationService.class).resolveItem(location, null);
	}

	/**
	 * The URI of the web UI of the project area: [repository URL]web/projects/[encoded name],
	 * against the location's repository URL, else the server's.
	 */
	protected String getWebAppUri(Location location, String projectAreaName) throws UnsupportedEncodingException {
		String repository = location.isAbsolute() ? location.getRepoUri() : getPublicRepositoryURL();
		return repository + "web/projects/" + URLEncoder.encode(projectAreaName, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
