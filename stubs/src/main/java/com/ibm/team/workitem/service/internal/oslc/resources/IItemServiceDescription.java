// Stand-in for the work item component's OSLC description of the services of a domain for a project area.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.calm.foundation.common.oslc.Version;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IItemServiceDescription {

	/** The URI of the domain. */
	String getDomain();

	List<ServiceDescriptor> getServiceDescriptors(Version version) throws TeamRepositoryException;
}
