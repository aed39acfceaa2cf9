// Stand-in for the work item component's OSLC collection of resources.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IPagedResource extends IResource {

	List<IResource> getMembers() throws TeamRepositoryException, BadRequestException;
}
