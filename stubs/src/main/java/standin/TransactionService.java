// Stand-in for the team platform's transaction service: the in-memory repository saves each item at once, so a transaction only runs its work.
package standin;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

public final class TransactionService implements ITransactionService {

	public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> runnable) throws TeamRepositoryException {
		// Ignores readOnly; nothing is rolled back on failure.
		return runnable.run();
	}
}
