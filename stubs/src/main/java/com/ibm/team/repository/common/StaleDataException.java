// Stand-in for the team platform's exception for a save over a newer state.
package com.ibm.team.repository.common;

public class StaleDataException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public StaleDataException(String message) {
		super(message);
	}

	/** The stale item is not kept: no caller reads it back. */
	public StaleDataException(String message, Object staleItem) {
		super(message);
	}
}
