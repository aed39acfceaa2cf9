// Stand-in for the process component's timeline: its iterations, top-level first.
package com.ibm.team.process.common;

import java.util.Date;

import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

public interface IDevelopmentLine extends IProcessItem, IDevelopmentLineHandle {

	IItemType ITEM_TYPE = ItemType.create("DevelopmentLine", "com.ibm.team.process", IDevelopmentLine.class, IDevelopmentLineHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String getId();

	IIterationHandle[] getIterations();

	IProjectAreaHandle getProjectArea();

	Date getStartDate();

	Date getEndDate();

	boolean isArchived();
}
