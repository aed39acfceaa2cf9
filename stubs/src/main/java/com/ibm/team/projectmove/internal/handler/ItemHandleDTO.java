// Stand-in for the project move's description of an item to copy.
package com.ibm.team.projectmove.internal.handler;

import com.ibm.team.repository.common.IItemHandle;

public class ItemHandleDTO {

	private final IItemHandle fItemHandle;

	public ItemHandleDTO(IItemHandle itemHandle) {
		fItemHandle = itemHandle;
	}

	public IItemHandle getItemHandle() {
		return fItemHandle;
	}
}
