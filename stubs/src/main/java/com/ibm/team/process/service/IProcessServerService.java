// Stand-in for the process component's server service.
package com.ibm.team.process.service;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProcessServerService {

	/** Saves the items together; a saved project area is reported to the project area change listeners. */
	ISaveResult saveProcessItems(IProcessItem[] items) throws TeamRepositoryException;

	IServerProcess getServerProcess(IProcessArea processArea);

	/**
	 * The timeline of the process area: a team area's own, else its parent team area's, else its
	 * project area's project timeline; null when there is none.
	 */
	IDevelopmentLine getDevelopmentLine(IProcessArea processArea) throws TeamRepositoryException;

	/** The current iteration of the timeline and the iterations above it, the top-level one first; empty when it has none. */
	IIteration[] getCurrentIterations(IDevelopmentLineHandle developmentLine) throws TeamRepositoryException;

	/**
	 * The process area of the URL-encoded path "project name[/team area name...]", or null when
	 * there is none.
	 */
	IProcessArea findProcessArea(String encodedPath, String[] profile) throws TeamRepositoryException;

	/** The process areas the contributor is a member of. */
	IProcessArea[] findProcessAreas(IContributorHandle contributor, String[] profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The URI of the access context of the project area with the id. */
	String getAccUriForProject(String projectAreaId) throws TeamRepositoryException;

	interface ISaveResult {

		/** The saved states, in the order of the items given. */
		IProcessItem[] getClientItems();
	}
}
