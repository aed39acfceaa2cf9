/*
 * Declares a store through which planning code reads repository items, either partly by property
 * names or completely, and keeps those it may cache for later calls; invalidate drops an entry so
 * that the next read goes back to the repository. The nested process store, reached through
 * getProcessStore, gives the process view of one process area and names the item store it belongs
 * to, so the reads of one request can go through one store.
 */
package com.ibm.team.apt.internal.common.rcp;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A store that fetches items and keeps those it may cache. Null properties ask for the complete
 * item.
 */
public interface IPlanningItemStore
{
	/**
	 * The process of a process area as the planning code reads it: its project area, its
	 * configuration data and the actions it permits.
	 */
	public interface IPlanningProcessStore
	{
		IProjectArea getProjectArea();

		/**
		 * The configuration data of the project configuration with the given id, or null when the
		 * process configures none.
		 */
		IProcessConfigurationData findProcessConfiguration(String configurationDataPoint, IProgressMonitor monitor) throws TeamRepositoryException;

		/**
		 * One flag per action, true where the operation permits it in the process area.
		 */
		boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions, IProgressMonitor monitor) throws TeamRepositoryException;

		/**
		 * The item store this process store belongs to.
		 */
		IPlanningItemStore getPlanningItemStore();
	}

	/**
	 * Asks whether the store already holds the item of the handle with the given properties,
	 * without fetching it; as in the fetch methods, null properties stand for the complete item.
	 */
	boolean hasCached(IItemHandle handle, String[] properties) throws TeamRepositoryException;

	<T extends IItem> T fetchItem(IItemHandle handle, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Reads the complete item, the case that null properties select in fetchItem, but returns it
	 * as IItem rather than as the caller's chosen type.
	 */
	IItem fetchCompleteItem(IItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The items in the order of the handles.
	 */
	<T extends IItem> List<T> fetchItems(Collection<? extends IItemHandle> handles, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException;

	<T extends IItem> List<T> fetchCompleteItems(Collection<? extends IItemHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Keeps the item if the store caches items of its kind; true when it was taken.
	 */
	boolean cache(IItem item);

	/**
	 * Drops the item, and what the store keeps because of it, so that the next fetch reads the
	 * repository.
	 */
	void invalidate(IItemHandle handle);

	/**
	 * Gives the process view of the process area; getPlanningItemStore on the returned store names
	 * the item store it belongs to.
	 */
	IPlanningProcessStore getProcessStore(IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException;
}
