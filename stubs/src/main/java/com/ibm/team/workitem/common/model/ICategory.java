// Stand-in for the work item component's category: its name, path of names, team areas and project area.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

import standin.ItemType;

public interface ICategory extends IAuditable, ICategoryHandle {

	IItemType ITEM_TYPE = ItemType.create("Category", "com.ibm.team.workitem", ICategory.class, ICategoryHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$
	String CATEGORY_ID = "categoryId"; //$NON-NLS-1$
	String ARCHIVED_PROPERTY = "archived"; //$NON-NLS-1$

	ItemProfile<ICategory> DEFAULT_PROFILE = ItemProfile.createProfile(ITEM_TYPE, NAME_PROPERTY, CATEGORY_ID, ARCHIVED_PROPERTY);
	ItemProfile<ICategory> FULL_PROFILE = DEFAULT_PROFILE.createExtension(new String[] { "projectArea", "associatedTeamAreas", "defaultTeamArea", "unassigned" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	String getName();

	List<ITeamAreaHandle> getAssociatedTeamAreas();

	/** The stored default team area, else the first associated team area, else null. */
	default ITeamAreaHandle getDefaultTeamArea() {
		Object stored = ItemType.of(this).get("defaultTeamArea"); //$NON-NLS-1$
		return stored != null ? (ITeamAreaHandle) stored : getAssociatedTeamAreas().isEmpty() ? null : getAssociatedTeamAreas().get(0);
	}

	/** The stored path of names, else that of a top-level category: /name/. */
	default CategoryId getCategoryId() {
		Object stored = ItemType.of(this).get(CATEGORY_ID);
		return new CategoryId(stored != null ? stored.toString() : '/' + getName() + '/');
	}

	default CategoryId getParentId2() {
		return getCategoryId().parent();
	}

	boolean isArchived();

	/** Whether this is the category of work items that nobody filed. */
	boolean isUnassigned();
}
