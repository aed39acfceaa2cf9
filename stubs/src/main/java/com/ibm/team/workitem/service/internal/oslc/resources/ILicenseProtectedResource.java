// Stand-in for the work item component's OSLC resource that is rendered only under a licence.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface ILicenseProtectedResource {

	/** Throws LicenseNotGrantedException when the request's user has no licence for it. */
	void checkLicense() throws TeamRepositoryException;
}
