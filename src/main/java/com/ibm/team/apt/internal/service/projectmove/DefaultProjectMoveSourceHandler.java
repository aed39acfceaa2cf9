/*
 * Gives the project move framework iterators over the items to copy and to delete for the moved
 * project areas. Both iterators are limited to the item types from getItemTypesToCopy, which
 * subclasses supply. The protected accessors fetch the query, move helper and URL mapping services
 * through getService.
 */
package com.ibm.team.apt.internal.service.projectmove;

import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.handler.ItemHandleQueryIterator;
import com.ibm.team.projectmove.handler.ItemsToDeleteIterator;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.projectmove.service.IProjectMoveMappingService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.List;

public class DefaultProjectMoveSourceHandler extends AbstractProjectMoveSourceHandler {


	public RepositoryIterator<ItemHandleDTO> getItemsToCopy(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		// The copy iterator needs both the query service and the move helper service, plus the
		// type list and the moved project areas.
		return (RepositoryIterator) new ItemHandleQueryIterator(getServerQueryService(), getProjectMoveHelperService(), getItemTypesToCopy(), projectAreasMoved);
	}

	public RepositoryIterator<IItemHandle> getItemsToDelete(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		// Uses the same type list as copying, so the types copied are the same types considered
		// for deletion.
		return (RepositoryIterator) new ItemsToDeleteIterator(getServerQueryService(), getItemTypesToCopy(), projectAreasMoved);
	}

	protected IProjectMoveHelperService getProjectMoveHelperService() {
		// getService returns an untyped object, hence the casts in these accessors.
		return (IProjectMoveHelperService) getService(IProjectMoveHelperService.class);
	}
	
	protected IServerQueryService getServerQueryService() {
		return (IServerQueryService) getService(IServerQueryService.class);
	}

	protected IProjectMoveMappingService getURLMappingService() {
		// Supplies the source-to-target URL mapping that the wiki link rewriter uses.
		return (IProjectMoveMappingService) getService(IProjectMoveMappingService.class);
	}
	
}
