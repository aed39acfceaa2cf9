// Stand-in for the work item component's category: its team areas.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

import standin.ItemType;

public interface ICategory extends IAuditable, ICategoryHandle {

	IItemType ITEM_TYPE = ItemType.create("Category", "com.ibm.team.workitem", ICategory.class, ICategoryHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	List<ITeamAreaHandle> getAssociatedTeamAreas();
}
