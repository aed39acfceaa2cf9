// Stand-in for the team platform's licence service: it grants no licence, so every licence check refuses.
package standin;

import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;

public final class LicenseService implements ILicenseService {

	public void assertLicense(String licenseId) throws LicenseNotGrantedException {
		throw new LicenseNotGrantedException(Server.requestUser() + " holds no licence that grants " + licenseId); //$NON-NLS-1$
	}
}
