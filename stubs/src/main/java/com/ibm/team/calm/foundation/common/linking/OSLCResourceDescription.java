// Stand-in for the CALM foundation's description of the resources at the remote end of a link type: the pickers their provider offers.
package com.ibm.team.calm.foundation.common.linking;

public final class OSLCResourceDescription {

	public enum PickerType {
		CREATION, SELECTION
	}

	private final boolean fCreation;
	private final boolean fSelection;

	public OSLCResourceDescription(boolean creation, boolean selection) {
		fCreation = creation;
		fSelection = selection;
	}

	public boolean hasPickerServiceDescription(PickerType type) {
		return type == PickerType.CREATION ? fCreation : fSelection;
	}
}
