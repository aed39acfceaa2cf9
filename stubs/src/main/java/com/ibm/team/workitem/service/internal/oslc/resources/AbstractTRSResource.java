// Stand-in for the work item component's OSLC base of the resources of tracked resource sets, which need the licence of tracked resource sets.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;

public abstract class AbstractTRSResource extends CompositeResource implements ILicenseProtectedResource {

	/** The licence that reading tracked resource sets needs. */
	public static final String TRS_LICENSE_ID = "com.ibm.team.workitem.trs"; //$NON-NLS-1$

	private final ILicenseService fLicenseService;

	protected AbstractTRSResource(ResourceContext context, String type, ILicenseService licenseService) {
		super(context, type);
		fLicenseService = licenseService;
	}

	public void checkLicense() throws TeamRepositoryException {
		fLicenseService.assertLicense(TRS_LICENSE_ID);
	}
}
