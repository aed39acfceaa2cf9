// Stand-in for the team platform's item whose states are kept: when this state was saved.
package com.ibm.team.repository.common;

import java.util.Date;

public interface IAuditable extends IItem, IAuditableHandle {

	Date modified();

	/** Who saved this state. */
	IContributorHandle getModifiedBy();
}
