// Stand-in for the team platform's base class of services: other services, configuration properties, the server's URL.
package com.ibm.team.repository.service;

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
}
