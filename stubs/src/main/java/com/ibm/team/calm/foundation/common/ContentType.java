// Stand-in for the CALM foundation's media type of a representation.
package com.ibm.team.calm.foundation.common;

public final class ContentType {

	/** The HTML of a hover over a link to a resource. */
	public static final ContentType HOVER_HTML = new ContentType("application/x-hover+html"); //$NON-NLS-1$

	private final String fValue;

	public ContentType(String value) {
		fValue = value;
	}

	/** The media type, e.g. <code>text/html</code>. */
	public String getValue() {
		return fValue;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ContentType && ((ContentType) other).fValue.equalsIgnoreCase(fValue);
	}

	@Override
	public int hashCode() {
		return fValue.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return fValue;
	}
}
