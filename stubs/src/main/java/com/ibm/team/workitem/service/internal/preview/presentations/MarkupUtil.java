// Stand-in for the work item presentation renderer's markup helpers: the font of presentations and escaping.
package com.ibm.team.workitem.service.internal.preview.presentations;

public final class MarkupUtil {

	private static final String FONT = "Arial, Helvetica, sans-serif"; //$NON-NLS-1$

	private MarkupUtil() {
	}

	/** The CSS font family that presentations are rendered in. */
	public static String getFont() {
		return FONT;
	}

	/** The text with the characters XML reserves escaped. */
	public static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
