// Stand-in for the work item component's wiki markup transformer: the detector of links to item locations.
package com.ibm.team.workitem.common.internal.wiki.transformer;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;

import java.net.URI;

/**
 * Reports the links whose target is an item location (<code>[repository URL]item/...</code>).
 * Links relative to the repository always count; with <code>repositoryOnly</code> an absolute
 * link counts only under the repository's URL. The project area is where short references would
 * resolve; the stand-in's markup has none.
 */
public class DefaultReferenceDetector implements IItemReferenceDetector {

	private final String fRepositoryURI;
	private final boolean fRepositoryOnly;

	public DefaultReferenceDetector(URI repositoryURI, IProjectAreaHandle projectArea, boolean repositoryOnly) {
		String uri = repositoryURI.toString();
		fRepositoryURI = uri.endsWith("/") ? uri : uri + '/'; //$NON-NLS-1$
		fRepositoryOnly = repositoryOnly;
	}

	public Reference detect(String link) {
		Location location;
		try {
			location = Location.location(URI.create(link));
		} catch (Exception e) {
			// no URI, or no location
			return null;
		}
		if (location.getItemHandle() == null || fRepositoryOnly && location.isAbsolute() && !link.startsWith(fRepositoryURI)) {
			return null;
		}
		return new Reference(location);
	}
}
