// Stand-in for the project move's record of copying one item: how many of its states the target holds.
package com.ibm.team.projectmove.internal.projectmovedto;

import com.ibm.team.repository.common.IItemHandle;

public class ItemCopyStatus {

	private final IItemHandle fItemHandle;
	private int fCopiedStates;

	public ItemCopyStatus(IItemHandle itemHandle) {
		fItemHandle = itemHandle;
	}

	public IItemHandle getItemHandle() {
		return fItemHandle;
	}

	public int getCopiedStates() {
		return fCopiedStates;
	}

	public void setCopiedStates(int copiedStates) {
		fCopiedStates = copiedStates;
	}
}
