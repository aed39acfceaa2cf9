// Stand-in for the team platform's licence service: no licence is granted by the stand-in.
package com.ibm.team.repository.common;

public interface ILicenseService {

	/** Throws LicenseNotGrantedException unless the user holds a licence that grants the id. */
	void assertLicense(String licenseId) throws LicenseNotGrantedException;
}
