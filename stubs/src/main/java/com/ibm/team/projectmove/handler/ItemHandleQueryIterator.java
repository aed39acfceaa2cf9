// Stand-in for the project move's iterator over the items of some types that belong to the moved project areas.
package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The items are found on the first call, type by type in the order given.
 */
public class ItemHandleQueryIterator implements RepositoryIterator<ItemHandleDTO> {

	private final IServerQueryService fQueryService;
	private final IProjectMoveHelperService fHelperService;
	private final List<IItemType> fItemTypes;
	private final List<IItemHandle> fProjectAreas;
	private Iterator<IItemHandle> fItems;

	public ItemHandleQueryIterator(IServerQueryService queryService, IProjectMoveHelperService helperService, List<IItemType> itemTypes, List<IItemHandle> projectAreas) {
		fQueryService = queryService;
		fHelperService = helperService;
		fItemTypes = itemTypes;
		fProjectAreas = projectAreas;
	}

	private Iterator<IItemHandle> items() throws TeamRepositoryException {
		if (fItems == null) {
			List<IItemHandle> items = new ArrayList<IItemHandle>();
			for (IItemType type : fItemTypes) {
				IItemQueryResult result = fQueryService.queryItems(IItemQuery.FACTORY.newInstance((IItemQueryModel) type.getQueryModel()), IServerQueryService.EMPTY_PARAMETERS);
				try {
					while (result.hasNext()) {
						IItemHandle item = result.next();
						if (fHelperService.isItemAssociatedWithProjectAreas(item, fProjectAreas)) {
							items.add(item);
						}
					}
				} finally {
					result.close();
				}
			}
			fItems = items.iterator();
		}
		return fItems;
	}

	public boolean hasNext() throws TeamRepositoryException {
		return items().hasNext();
	}

	public ItemHandleDTO next() throws TeamRepositoryException {
		return new ItemHandleDTO(items().next());
	}

	public void close() {
		fItems = null;
	}
}
