package com.ibm.team.apt.internal.common;

import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore.IPlanningProcessStore;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Lookups in the planning configuration of a project area: what its process configuration
 * defines, with the built-in definitions it does not override.
 */
public interface IPlanningCommon
{
	/**
	 * The configuration element of the type with the id, or null when there is none.
	 */
	<T> T findConfigurationElement2(Class<T> type, String id, IPlanningProcessStore process, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The configuration elements of the type (or of any kind of it), one per id.
	 */
	<T> List<T> findConfigurationElements2(Class<T> type, IPlanningProcessStore process, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The complexity attribute of the project area, or null when it configures none.
	 */
	IComplexityAttribute findComplexityAttribute(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
