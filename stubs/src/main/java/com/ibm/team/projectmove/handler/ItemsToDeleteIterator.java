// Stand-in for the project move's iterator over the items of some types to delete at the source: those that belong to the moved project areas.
package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.List;

import standin.Server;

public class ItemsToDeleteIterator implements RepositoryIterator<IItemHandle> {

	private final ItemHandleQueryIterator fItems;

	public ItemsToDeleteIterator(IServerQueryService queryService, List<IItemType> itemTypes, List<IItemHandle> projectAreas) {
		fItems = new ItemHandleQueryIterator(queryService, Server.current().getService(IProjectMoveHelperService.class), itemTypes, projectAreas);
	}

	public boolean hasNext() throws TeamRepositoryException {
		return fItems.hasNext();
	}

	public IItemHandle next() throws TeamRepositoryException {
		return fItems.next().getItemHandle();
	}

	public void close() {
		fItems.close();
	}
}
