// Stand-in for the team platform's base exception of repository operations.
package com.ibm.team.repository.common;

public class TeamRepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	private transient Object fData;

	public TeamRepositoryException(String message) {
		super(message);
	}

	public TeamRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public TeamRepositoryException(Throwable cause) {
		super(cause);
	}

	/** Data the thrower attaches for the catcher (for example the item that failed). */
	public void setData(Object data) {
		fData = data;
	}

	public Object getData() {
		return fData;
	}
}
