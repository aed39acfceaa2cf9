// Stand-in for the work item component's OSLC path of a resource, relative to the server's URL.
package com.ibm.team.workitem.service.internal.oslc;

public interface IPath {

	/** E.g. <code>oslc/plans/_id</code>. */
	String getPath();
}
