// Stand-in for the team platform's read access contexts of items.
package com.ibm.team.repository.common;

public interface IContext {

	/** The context of items that everyone may read. */
	UUID PUBLIC = UUID.valueOf("_PublicContextIdentity0"); //$NON-NLS-1$
}
