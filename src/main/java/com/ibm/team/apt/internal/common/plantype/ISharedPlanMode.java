/*
 * Declares the repository item of a shared plan mode, in the "com.ibm.team.apt" namespace rather
 * than the snapshot one. PlanModeDescription.create parses its description to build a plan mode,
 * so the description must hold a planmode element for that to succeed.
 */
package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * A plan mode stored in the repository, for the plans of one plan type of its owner (a process
 * area or a contributor). Its description is the XML memento of the mode.
 */
public interface ISharedPlanMode extends IAuditable, ISharedPlanModeHandle {

	IItemType ITEM_TYPE = ItemType.create("SharedPlanMode", "com.ibm.team.apt", ISharedPlanMode.class, ISharedPlanModeHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	/** The process area or contributor that owns the mode. */
	IItemHandle getOwner();

	/** The id of the plan type the mode is for. */
	String getPlan();

	/** The XML memento of the mode. */
	String getDescription();

	void setDescription(String description);
}
