// Stand-in for the full-text component's exception of index operations.
package com.ibm.team.fulltext.common;

public class FulltextException extends Exception {

	private static final long serialVersionUID = 1L;

	public FulltextException(String message) {
		super(message);
	}
}
