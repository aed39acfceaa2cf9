// Stand-in for the team platform's item store service: fetch, save and delete item states.
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.sql.Timestamp;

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

	/** Saves the item in the running transaction; the stand-in has one store, so this is a save. */
	IItem saveItemInTxn(IItem item) throws TeamRepositoryException;

	/** Handles of the items of the type deleted after the first time and before the second. */
	IItemQueryResult fetchDeletedItems(IItemType type, Timestamp deletedAfter, Timestamp deletedBefore) throws TeamRepositoryException;
}
