// Stand-in for the team platform's base class of a component's text index rebuilder.
package com.ibm.team.repository.migration.textindex;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;

import standin.Server;

public abstract class AbstractTextIndexer {

	/** Runs before the rebuild. */
	public abstract IStatus preRebuildTextIndex() throws TeamRepositoryException;

	/** Rebuilds the component's text index. */
	public abstract IStatus rebuildTextIndex() throws TeamRepositoryException;

	/** The service registered under the interface; throws if the server has none. */
	public <T> T getService(Class<T> serviceInterface) {
		return Server.current().getService(serviceInterface);
	}
}
