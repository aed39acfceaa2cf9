// Stand-in for the team platform's work that runs in a repository transaction.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface ITransactionRunnable<T> {

	T run() throws TeamRepositoryException;
}
