// Stand-in for the team platform's exception for a query page asked after its results expired.
package com.ibm.team.repository.common;

public class QueryExpiredException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public QueryExpiredException(String message) {
		super(message);
	}
}
