// Stand-in for the project move's helper service: which items belong to the moved project areas, and changes to items on their way into the target.
package com.ibm.team.projectmove.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

public interface IProjectMoveHelperService {

	/** Whether the item is one of the areas or belongs to one (through its owners). */
	boolean isItemAssociatedWithProjectAreas(IItemHandle item, List<IItemHandle> projectAreas) throws TeamRepositoryException;

	/** The item is saved into the target in this form instead of the one being copied. */
	void updateItem(IItem item) throws TeamRepositoryException;
}
