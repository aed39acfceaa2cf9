// Stand-in for the team platform's context of a label request: which text is wanted.
package com.ibm.team.foundation.service;

public class ServerLabelProviderContext {

	private final int fTextHint;

	/** The hint tells the provider which text to give (0 the plain label; providers define others). */
	public ServerLabelProviderContext(int textHint) {
		fTextHint = textHint;
	}

	public int getTextHint() {
		return fTextHint;
	}
}
