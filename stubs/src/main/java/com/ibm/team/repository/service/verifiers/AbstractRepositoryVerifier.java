// Stand-in for the team platform's base class of a component's repository verifier, run after a migration.
package com.ibm.team.repository.service.verifiers;

import com.ibm.team.repository.common.IContributorHandle;

import org.eclipse.core.runtime.IStatus;

import standin.Server;

public abstract class AbstractRepositoryVerifier {

	/** Checks the component's data in the repository; the higher the level, the more is checked. */
	public abstract IStatus verify(int level);

	/** The service registered under the interface; throws if the server has none. */
	public <T> T getService(Class<T> serviceInterface) {
		return Server.current().getService(serviceInterface);
	}

	/** The contributor the verification runs as. */
	protected IContributorHandle getAuthenticatedContributor() {
		return Server.requestContributor();
	}
}
