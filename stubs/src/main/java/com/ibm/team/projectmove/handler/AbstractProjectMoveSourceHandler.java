// Stand-in for the project move's source handler: a component's items to copy to the target and to delete at the source.
package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public abstract class AbstractProjectMoveSourceHandler extends AbstractService {

	/** The item types this handler moves; none unless a handler names them. */
	protected List<IItemType> getItemTypesToCopy() throws TeamRepositoryException {
		return Collections.emptyList();
	}

	public abstract RepositoryIterator<ItemHandleDTO> getItemsToCopy(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException;

	public abstract RepositoryIterator<IItemHandle> getItemsToDelete(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException;

	/**
	 * Writes what the target handlers get with this state of the item, besides the item itself;
	 * nothing unless a handler writes something.
	 */
	public void sendAdditionalContentToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, OutputStream additionalContent) throws TeamRepositoryException {
	}
}
