// Stand-in for the work item component's deliverable: a release of a project area, delivered at the end of an iteration.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;

import standin.ItemType;

public interface IDeliverable extends IAuditable, IDeliverableHandle {

	IItemType ITEM_TYPE = ItemType.create("Deliverable", "com.ibm.team.workitem", IDeliverable.class, IDeliverableHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$
	String CREATION_DATE_PROPERTY = "creationDate"; //$NON-NLS-1$
	String ARCHIVED_PROPERTY = "archived"; //$NON-NLS-1$
	String FILTERED_PROPERTY = "filtered"; //$NON-NLS-1$

	String getName();

	IProjectAreaHandle getProjectArea();

	IIterationHandle getIteration();

	Date getCreationDate();

	boolean isArchived();

	/** A filtered deliverable is not offered for new work items. */
	boolean isFiltered();
}
