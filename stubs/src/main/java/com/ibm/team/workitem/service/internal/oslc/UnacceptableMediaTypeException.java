// Stand-in for the work item component's OSLC failure of a representation that the resource does not have (HTTP 406).
package com.ibm.team.workitem.service.internal.oslc;

public class UnacceptableMediaTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnacceptableMediaTypeException(String mediaType) {
		super("The resource has no representation of the media type " + mediaType); //$NON-NLS-1$
	}
}
