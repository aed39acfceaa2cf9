// Stand-in for the team platform's base class of services: other services, configuration properties, the server's URL, the request's user and locales, transactions.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Enumeration;
import java.util.Locale;

import standin.Server;

public abstract class AbstractService {

	/**
	 * Returns the service registered under the given interface; throws if the server has none.
	 */
	public <T> T getService(Class<T> serviceClass) {
		return Server.current().getService(serviceClass);
	}

	public Boolean getBooleanConfigProperty(String name) {
		String value = Server.current().configProperty(this, name);
		return value == null ? null : Boolean.valueOf(value.trim());
	}

	public Integer getIntegerConfigProperty(String name) {
		String value = Server.current().configProperty(this, name);
		return value == null ? null : Integer.valueOf(value.trim());
	}

	/**
	 * The URL under which the server is reached, ending in '/'.
	 */
	public String getPublicRepositoryURL() {
		return Server.current().getURL();
	}

	/** The URL of the repository, ending in '/' (the stand-in has one URL). */
	public String getRepositoryURL() {
		return getPublicRepositoryURL();
	}

	/** The URL of the repository as the current request reached it, ending in '/'. */
	public String getRequestRepositoryURL() {
		return getPublicRepositoryURL();
	}

	/** The root of the server's web application, ending in '/'. */
	public String getRepositoryContextRoot() {
		return getPublicRepositoryURL();
	}

	/** The contributor the current request runs as, or null when no contributor has its user id. */
	public IContributorHandle getAuthenticatedContributor() {
		return Server.requestContributor();
	}

	/** The locales of the current request's client, the preferred first. */
	public Enumeration<Locale> getClientLocales() {
		return ClientMessages.getLocales();
	}

	/** Runs the runnable in a transaction of the server's transaction service. */
	public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> runnable) throws TeamRepositoryException {
		return getService(ITransactionService.class).runInTransaction(readOnly, runnable);
	}
}
