/*
 * Declares server-side planning queries for a project area: its top-level work item types as
 * strings and its complexity attribute, each taking a progress monitor and throwing
 * TeamRepositoryException.
 */
package com.ibm.team.apt.service;

import com.ibm.team.apt.common.ComplexityAttribute;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IPlanningServerService {
	
	public List<String> fetchTopLevelWorkItemTypes(IProcessAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	public ComplexityAttribute fetchComplexityAttribute(IProcessAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
