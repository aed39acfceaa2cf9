// Stand-in for the work item component's OSLC signal that the response has been written already.
package com.ibm.team.workitem.service.internal.oslc;

import com.ibm.team.repository.common.TeamRepositoryException;

public class RequestHandledException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public RequestHandledException() {
		super("The request has been handled"); //$NON-NLS-1$
	}
}
