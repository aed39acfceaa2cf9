// Stand-in for the team platform's HTTP helpers shared by client and server: media types.
package com.ibm.team.repository.common.transport;

public final class HttpUtil {

	private HttpUtil() {
	}

	public enum MediaType {
		TEXT_PLAIN("text/plain"); //$NON-NLS-1$

		private final String fValue;

		MediaType(String value) {
			fValue = value;
		}

		/** The media type as a content type names it. */
		public String getValue() {
			return fValue;
		}
	}
}
