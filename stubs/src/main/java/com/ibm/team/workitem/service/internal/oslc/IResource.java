// Stand-in for the work item component's OSLC resource.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IResource {

	/** The title, or null. */
	default String getTitle() throws TeamRepositoryException, BadRequestException {
		return null;
	}

	/** The entity tag of the resource's state, or null. */
	default String getETag() throws TeamRepositoryException, BadRequestException {
		return null;
	}

	default void delete() throws TeamRepositoryException, BadRequestException {
		throw new UnsupportedOperationException("The resource cannot be deleted"); //$NON-NLS-1$
	}

	/** The context, whose path is the resource's URL; null for a resource without a URL. */
	default ResourceContext getContext() {
		return null;
	}

	/** The type, which selects the resource's attributes and representations; null for none. */
	default String getType() {
		return null;
	}
}
