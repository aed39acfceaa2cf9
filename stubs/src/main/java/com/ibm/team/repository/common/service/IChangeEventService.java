// Stand-in for the team platform's change event service: stores change events as items.
package com.ibm.team.repository.common.service;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IChangeEventService {

	/** Saves a new change event, or a working copy of a stored one; returns the saved state. */
	IChangeEvent save(IChangeEvent event) throws TeamRepositoryException;
}
