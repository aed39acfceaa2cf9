// Stand-in for the full-text component's exception for an index operation the user may not run.
package com.ibm.team.fulltext.common;

public class NoPermissionException extends FulltextException {

	private static final long serialVersionUID = 1L;

	public NoPermissionException(String message) {
		super(message);
	}
}
