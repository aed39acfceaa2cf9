// Stand-in for the CALM foundation's size of a dialog or preview.
package com.ibm.team.calm.foundation.common;

public final class Size {

	public enum SizeUnit {
		px
	}

	private final int fWidth;
	private final int fHeight;
	private final SizeUnit fUnit;

	public Size(int width, int height, SizeUnit unit) {
		fWidth = width;
		fHeight = height;
		fUnit = unit;
	}

	/** The width with its unit, e.g. <code>550px</code>. */
	public String getWidth() {
		return fWidth + fUnit.name();
	}

	public String getHeight() {
		return fHeight + fUnit.name();
	}
}
