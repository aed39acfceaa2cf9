// Stand-in for the work item component's OSLC failure of a request that is not well formed (HTTP 400).
package com.ibm.team.workitem.service.internal.oslc;

public class BadRequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadRequestException(String message) {
		super(message);
	}

	public BadRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
