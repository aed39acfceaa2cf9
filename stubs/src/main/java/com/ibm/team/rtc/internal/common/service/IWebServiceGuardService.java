// Stand-in for the team platform's guard of web service calls.
package com.ibm.team.rtc.internal.common.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface IWebServiceGuardService {

	/**
	 * Checks that a call of the REST service may go on, with the token the client sent;
	 * PermissionDeniedException when it may not.
	 */
	void validateCall(Class<?> service, String token) throws TeamRepositoryException;
}
