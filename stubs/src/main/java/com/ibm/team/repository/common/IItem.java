// Stand-in for the team platform's item: one state of it, with its properties.
package com.ibm.team.repository.common;

public interface IItem extends IItemHandle {

	String ITEM_ID_PROPERTY = "itemId"; //$NON-NLS-1$
	String STATE_ID_PROPERTY = "stateId"; //$NON-NLS-1$

	IItemHandle getItemHandle();

	IItemHandle getStateHandle();

	IItem getWorkingCopy();

	/** Whether this is a working copy (made to be changed and saved) rather than a fetched state. */
	boolean isWorkingCopy();

	boolean isComplete();

	/** True until the item is first saved. */
	boolean isNewItem();

	boolean isPropertySet(String property);

	UUID getContextId();

	void setContextId(UUID contextId);
}
