// Stand-in for the process component's iteration: dates, type, parent and children within a timeline.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

import java.util.Date;

import standin.ItemType;

public interface IIteration extends IProcessItem, IIterationHandle {

	IItemType ITEM_TYPE = ItemType.create("Iteration", "com.ibm.team.process", IIteration.class, IIterationHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String getId();

	void setId(String id);

	String getName();

	void setName(String name);

	/** The name, or the id when the iteration has no name. */
	default String getLabel() {
		return getName() == null || getName().length() == 0 ? getId() : getName();
	}

	Date getStartDate();

	void setStartDate(Date date);

	Date getEndDate();

	void setEndDate(Date date);

	IDevelopmentLineHandle getDevelopmentLine();

	void setDevelopmentLine(IDevelopmentLineHandle developmentLine);

	IIterationHandle getParent();

	void setParent(IIterationHandle parent);

	IIterationHandle[] getChildren();

	void addChild(IIterationHandle child);

	void setIterationType(IIterationTypeHandle iterationType);

	boolean hasDeliverable();

	void setHasDeliverable(Boolean hasDeliverable);

	boolean isArchived();
}
