// Stand-in for the work item component's OSLC wrapper of a failure; its HTTP status is the cause's.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.repository.common.TeamRepositoryException;

public class RequestFailedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public RequestFailedException(Throwable cause) {
		super(cause);
	}
}
