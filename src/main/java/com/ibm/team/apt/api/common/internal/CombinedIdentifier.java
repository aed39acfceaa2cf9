/*
 * Joins parts into one text with '|' and splits such text back, so callers can read each part by
 * its index.
 */
package com.ibm.team.apt.api.common.internal;

/**
 * An identifier made of several parts, joined by a separator that the parts do not hold.
 */
public final class CombinedIdentifier {

	private static final String SEPARATOR = "|"; //$NON-NLS-1$

	private final String[] fSegments;

	/** Splits a combined identifier into its parts. */
	public CombinedIdentifier(String identifier) {
		// Pattern.quote is needed because split takes a regex, in which a bare | is an empty
		// alternation. The limit -1 keeps trailing empty parts, so a|b| gives three.
		fSegments = identifier.split(java.util.regex.Pattern.quote(SEPARATOR), -1);
	}

	/** The parts, as text, joined. */
	public static String of(Object... parts) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				result.append(SEPARATOR);
			}
			result.append(parts[i]);
		}
		return result.toString();
	}

	/**
	 * The part at the given index.
	 *
	 * @throws IllegalArgumentException if there is no such part
	 */
	public String newFrom(int segment) {
		if (segment < 0 || segment >= fSegments.length) {
			throw new IllegalArgumentException("No segment " + segment); //$NON-NLS-1$
		}
		return fSegments[segment];
	}
}
