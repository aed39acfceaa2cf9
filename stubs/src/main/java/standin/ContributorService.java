// Stand-in for the team platform's contributor and permission services: contributors by user id, and their repository groups.
package standin;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;

import java.util.List;

/** A contributor's repository groups (e.g. JazzUsers, JazzAdmins) are the list property <code>groups</code>. */
public final class ContributorService implements IContributorService, IPermissionService {

	private final Repository fRepository;

	ContributorService(Repository repository) {
		fRepository = repository;
	}

	public IContributor fetchContributorByUserId(String userId) throws ItemNotFoundException {
		IContributor contributor = fRepository.contributor(userId);
		if (contributor == null) {
			throw new ItemNotFoundException("No contributor with the user id " + userId); //$NON-NLS-1$
		}
		return contributor;
	}

	public void assertPermission(String group) throws PermissionDeniedException {
		String user = Server.requestUser();
		IContributor contributor = fRepository.contributor(user);
		List<?> groups = contributor == null ? null : (List<?>) ItemType.of(contributor).get("groups"); //$NON-NLS-1$
		if (groups == null || !groups.contains(group)) {
			throw new PermissionDeniedException(user + " is not in the repository group " + group); //$NON-NLS-1$
		}
	}
}
