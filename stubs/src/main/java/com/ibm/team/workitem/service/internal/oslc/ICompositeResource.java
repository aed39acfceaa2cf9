// Stand-in for the work item component's OSLC resource with attributes, each a child resource.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface ICompositeResource extends IResource {

	/** The value of the attribute, or null. */
	IResource getChildResource(IAttributeResource attribute, RequestParameters parameters) throws TeamRepositoryException, BadRequestException;
}
