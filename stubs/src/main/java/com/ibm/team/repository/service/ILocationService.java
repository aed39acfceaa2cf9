// Stand-in for the team platform's location service: resolves item locations and named locations.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface ILocationService {

	/** The handle of the item the location names; ItemNotFoundException when it names none. */
	IItemHandle resolveItemHandle(Location location) throws TeamRepositoryException;

	/** The item the location names; ItemNotFoundException when it names none. */
	IItem resolveItem(Location location, String[] profile) throws TeamRepositoryException;
}
