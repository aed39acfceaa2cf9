// Stand-in for the work item component's OSLC value of a property of a request.
package com.ibm.team.workitem.service.internal.oslc;

public interface IRequestParameter {

	/** The properties of the value when it is an object; none otherwise. */
	RequestParameters getChildParameters();

	/** The value's text when it is plain; null otherwise. */
	String getValue();
}
