// Stand-in for the team platform's item: one state of it, with its properties.
package com.ibm.team.repository.common;

public interface IItem extends IItemHandle {

	String ITEM_ID_PROPERTY = "itemId"; //$NON-NLS-1$
	String STATE_ID_PROPERTY = "stateId"; //$NON-NLS-1$

	IItemHandle getItemHandle();

	IItemHandle getStateHandle();

	IItem getWorkingCopy();

	boolean isComplete();

	boolean isPropertySet(String property);

	UUID getContextId();

	void setContextId(UUID contextId);
}
