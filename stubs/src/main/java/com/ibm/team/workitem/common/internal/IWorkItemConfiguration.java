// Stand-in for the work item component's configuration of a project area: OSLC type bindings and link type mappings of the process specification.
package com.ibm.team.workitem.common.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IWorkItemConfiguration {

	/** The work item type bound to the OSLC type, or null. */
	String getOSLCTypeBinding(IProjectAreaHandle projectArea, String oslcType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Whether the specification maps link types to the configurations of releases. */
	boolean hasOSLCLinkTypeMappings(IProjectAreaHandle projectArea) throws TeamRepositoryException;
}
