// Stand-in for the team platform's guard of web service calls: the call must be to a REST service the server serves; sessions (and their tokens) are not rebuilt, so the token is not checked.
package standin;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.rtc.internal.common.service.IWebServiceGuardService;

public final class WebServiceGuard implements IWebServiceGuardService {

	private final Server fServer;

	WebServiceGuard(Server server) {
		fServer = server;
	}

	public void validateCall(Class<?> service, String token) throws PermissionDeniedException {
		if (!ITeamRestService.class.isAssignableFrom(service) || fServer.getService(service.getName()) == null) {
			throw new PermissionDeniedException("No REST service " + service.getName() + " is served"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
