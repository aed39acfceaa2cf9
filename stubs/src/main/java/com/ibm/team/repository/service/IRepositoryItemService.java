// Stand-in for the team platform's item store service: fetch, save and delete item states.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IRepositoryItemService {

	/** The profile of all properties. The stand-in fetches all properties whatever the profile. */
	String[] COMPLETE = new String[0];

	/** The current state of the item; throws ItemNotFoundException if there is none. */
	IItem fetchItem(IItemHandle handle, String[] profile) throws TeamRepositoryException;

	IItem[] fetchItems(IItemHandle[] handles, String[] profile) throws TeamRepositoryException;

	/** The state that the handle names. */
	IAuditable fetchState(IAuditableHandle handle, String[] profile) throws TeamRepositoryException;

	/** Handles of all states of the item, the newest first. */
	IAuditableHandle[] fetchAllStates(IAuditableHandle handle) throws TeamRepositoryException;

	/** Saves a new state and returns it; a working copy of an older state throws StaleDataException. */
	IItem saveItem(IItem item) throws TeamRepositoryException;

	void deleteItem(IItemHandle handle) throws TeamRepositoryException;

	boolean itemExists(IItemHandle handle) throws TeamRepositoryException;
}
