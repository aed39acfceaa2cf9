// Stand-in for the links component's reference to a URI.
package com.ibm.team.links.common;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

public interface IURIReference extends IReference {

	URI getURI();

	/** The item of this repository that the URI names, or null. */
	Object resolve() throws TeamRepositoryException;
}
