/*
 * Works on the XML text in two passes: script elements are removed until none are left, then
 * handler attributes are cut out of each start tag while the text between tags is copied as it is.
 */
package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.foundation.common.text.XMLString;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Removes what would run in a browser from page markup: script elements and event handler
 * attributes (<code>onclick</code>, <code>onload</code>, ...).
 */
public class WikMarkupCleaner {

	private static final Pattern SCRIPT = Pattern.compile("<script\\b[^>]*?(/>|>.*?</script\\s*>)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL); //$NON-NLS-1$
	/**
	 * A quoted value may hold '>' without ending the tag.
	 */
	private static final Pattern TAG = Pattern.compile("<[a-zA-Z](?:\"[^\"]*\"|'[^']*'|[^>\"'])*+>"); //$NON-NLS-1$
	private static final Pattern HANDLER = Pattern.compile("[\\s/]+on[a-zA-Z]+\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

	public XMLString clean(XMLString markup) {
		String text = markup.getXMLText();
		String previous;
		// Repeats until nothing changes, because a removal can join its neighbours into a new
		// element: "<scr<script></script>ipt>x</script>" becomes "<script>x</script>", then empty.
		do {
			previous = text;
			text = SCRIPT.matcher(previous).replaceAll(""); //$NON-NLS-1$
		} while (!text.equals(previous));
		StringBuilder result = new StringBuilder();
		Matcher tags = TAG.matcher(text);
		int end = 0;
		while (tags.find()) {
			result.append(text, end, tags.start()).append(HANDLER.matcher(tags.group()).replaceAll("")); //$NON-NLS-1$
			end = tags.end();
		}
		result.append(text.substring(end));
		return XMLString.createFromXMLText(result.toString());
	}
}
