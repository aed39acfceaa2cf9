// Stand-in for the team platform's message binding: fills {0}, {1}, ... of a message.
package com.ibm.team.repository.common.util;

public class NLS {

	private NLS() {
	}

	/**
	 * Binds the first value to {0} and the further values to {1}, {2}, ... (an array passed as the
	 * further values is taken as those values).
	 */
	public static String bind(String message, Object first, Object... more) {
		Object[] bindings = new Object[more.length + 1];
		bindings[0] = first;
		System.arraycopy(more, 0, bindings, 1, more.length);
		return org.eclipse.osgi.util.NLS.bind(message, bindings);
	}
}
