// Stand-in for the team platform's base of the services behind item URLs.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

public abstract class AbstractCrudService extends AbstractService implements ICrudService {

	/** The item of an item location whose type is registered, else null. */
	public IItemHandle getItemHandle(Location location) throws TeamRepositoryException {
		return location.getItemHandle();
	}

	protected IRepositoryItemService getItemService() {
		return getService(IRepositoryItemService.class);
	}
}
