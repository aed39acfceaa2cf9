/*
 * Writes HTML start and end tags to a StringBuilder and escapes text for HTML; each constant
 * carries its tag name. open escapes attribute values but not attribute names, and append adds
 * markup unchanged, so callers must escape text themselves.
 */
package com.ibm.team.apt.internal.common.util;

/**
 * HTML elements, written to a builder.
 */
public enum Html {

	HTML("html"), HEAD("head"), BODY("body"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/** An attribute of an element: a name and a value. */
	public static final class Attribute {
		private final String fName;
		private final String fValue;

		public Attribute(String name, String value) {
			fName = name;
			fValue = value;
		}
	}

	private final String fTag;

	private Html(String tag) {
		fTag = tag;
	}

	/** Writes the start tag with the attributes. */
	public void open(StringBuilder html, Attribute... attributes) {
		html.append('<').append(fTag);
		for (Attribute attribute : attributes) {
			// For example, BODY.open with the attribute class and the value a"b writes <body
			// class="a&quot;b">.
			html.append(' ').append(attribute.fName).append("=\"").append(escape(attribute.fValue)).append('"'); //$NON-NLS-1$
		}
		html.append('>');
	}

	public void close(StringBuilder html) {
		html.append("</").append(fTag).append('>'); //$NON-NLS-1$
	}

	/** Appends markup as it is. */
	public static void append(StringBuilder html, CharSequence markup) {
		html.append(markup);
	}

	/** The text with the characters that HTML reserves escaped. */
	public static String escape(String text) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again; null gives an empty string.
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
	}
}
