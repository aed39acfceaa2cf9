// Stand-in for the team platform's exception for an item that the repository does not hold.
package com.ibm.team.repository.common;

public class ItemNotFoundException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ItemNotFoundException(String message) {
		super(message);
	}

	public ItemNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	/** The item of the handle is not stored. */
	public ItemNotFoundException(IItemHandle item) {
		super("No item " + item.getItemId()); //$NON-NLS-1$
	}
}
