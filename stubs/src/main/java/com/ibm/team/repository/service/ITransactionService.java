// Stand-in for the team platform's transaction service.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface ITransactionService {

	/** Runs the runnable in a transaction (a read-only one when asked) and returns its result. */
	<T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> runnable) throws TeamRepositoryException;
}
