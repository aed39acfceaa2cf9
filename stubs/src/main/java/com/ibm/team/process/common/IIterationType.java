// Stand-in for the process component's iteration type.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

public interface IIterationType extends IProcessItem, IIterationTypeHandle {

	IItemType ITEM_TYPE = ItemType.create("IterationType", "com.ibm.team.process", IIterationType.class, IIterationTypeHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String getId();

	/** The label is the id. */
	default String getLabel() {
		return getId();
	}

	boolean isArchived();
}
