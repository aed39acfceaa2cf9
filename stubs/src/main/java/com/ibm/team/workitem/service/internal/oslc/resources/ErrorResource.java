// Stand-in for the work item component's OSLC resource of a failure, written with its HTTP status.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;

public class ErrorResource implements IResource {

	private final Exception fException;
	private final Integer fStatus;

	/** A null status is taken from the failure. */
	public ErrorResource(Exception exception, Integer status) {
		fException = exception;
		fStatus = status;
	}

	public Exception getException() {
		return fException;
	}

	public int getStatus() {
		return fStatus == null ? ResourceUtils.getHttpStatus(fException) : fStatus.intValue();
	}
}
