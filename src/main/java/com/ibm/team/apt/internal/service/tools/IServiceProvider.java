/*
 * Returns a service instance looked up by its class, typed to that class.
 */
package com.ibm.team.apt.internal.service.tools;

public interface IServiceProvider {

	<T> T getService( Class<T> clazz );
	
}
