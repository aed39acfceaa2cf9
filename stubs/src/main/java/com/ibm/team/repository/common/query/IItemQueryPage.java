// Stand-in for the team platform's page of item query results; the token and next start position fetch the next page.
package com.ibm.team.repository.common.query;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.List;

public interface IItemQueryPage {

	/** Handles of the items of this page. */
	List getItemHandles();

	/** The same handles as an array. */
	IItemHandle[] handlesAsArray();

	/** The number of all results of the query. */
	int getResultSize();

	/** The position of the first result after this page. */
	int getNextStartPosition();

	boolean hasNext();

	UUID getToken();
}
