/*
 * Declares a plan as a repository item, with a getter and a setter for each of its fields, and
 * gives the property names of its name, owner and iteration. Because it extends its own handle
 * type, a record can be passed wherever a plan handle is expected.
 */
package com.ibm.team.apt.common;

import com.ibm.team.apt.internal.common.nucleus.IterationPlanRecord;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * A plan: its name, the process area that owns it, the iteration it plans, its plan type and
 * the content that holds its configuration.
 */
public interface IIterationPlanRecord extends IAuditable, IIterationPlanRecordHandle {

	/** The item type; its items are {@link IterationPlanRecord}s. */
	IItemType ITEM_TYPE = ItemType.create("IterationPlanRecord", "com.ibm.team.apt", IterationPlanRecord.class, IIterationPlanRecordHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String OWNER_PROPERTY = "owner"; //$NON-NLS-1$

	String ITERATION_PROPERTY = "iteration"; //$NON-NLS-1$

	String getName();

	void setName(String name);

	IProcessAreaHandle getOwner();

	void setOwner(IProcessAreaHandle owner);

	IIterationHandle getIteration();

	void setIteration(IIterationHandle iteration);

	/** The id of the plan type. */
	String getPlanType();

	void setPlanType(String planType);

	/** The content that holds the plan's own configuration, or null. */
	IContent getAuxiliaryData();

	/**
	 * For a null content, IStore.Factory.createStore gives an empty store, so a plan without its
	 * own configuration reads as having no settings.
	 */
	void setAuxiliaryData(IContent auxiliaryData);
}
