// Stand-in for the team platform's text with XML markup: the markup and its plain text.
package com.ibm.team.foundation.common.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class XMLString {

	private static final Pattern TAG = Pattern.compile("<[^>]*>"); //$NON-NLS-1$
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos);"); //$NON-NLS-1$

	private final String fXMLText;

	private XMLString(String xmlText) {
		fXMLText = xmlText;
	}

	public static XMLString createFromXMLText(String xmlText) {
		return new XMLString(xmlText);
	}

	public String getXMLText() {
		return fXMLText;
	}

	/** The text without its tags, entities and character references replaced by their characters. */
	public String getPlainText() {
		if (fXMLText == null) {
			return null;
		}
		Matcher entities = ENTITY.matcher(TAG.matcher(fXMLText).replaceAll("")); //$NON-NLS-1$
		StringBuilder result = new StringBuilder();
		while (entities.find()) {
			entities.appendReplacement(result, Matcher.quoteReplacement(character(entities.group(1))));
		}
		entities.appendTail(result);
		return result.toString();
	}

	private static String character(String entity) {
		switch (entity) {
		case "amp": //$NON-NLS-1$
			return "&"; //$NON-NLS-1$
		case "lt": //$NON-NLS-1$
			return "<"; //$NON-NLS-1$
		case "gt": //$NON-NLS-1$
			return ">"; //$NON-NLS-1$
		case "quot": //$NON-NLS-1$
			return "\""; //$NON-NLS-1$
		case "apos": //$NON-NLS-1$
			return "'"; //$NON-NLS-1$
		default:
			boolean hex = entity.charAt(1) == 'x' || entity.charAt(1) == 'X';
			return new String(Character.toChars(Integer.parseInt(entity.substring(hex ? 2 : 1), hex ? 16 : 10)));
		}
	}
}
