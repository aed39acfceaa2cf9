// Stand-in for the work item component's wiki markup transformer: wiki text to XHTML.
package com.ibm.team.workitem.common.internal.wiki.transformer;

import com.ibm.team.workitem.service.internal.preview.presentations.MarkupUtil;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The wiki subset of the stand-in: paragraphs (split by blank lines; line breaks kept), links
 * <code>[[target|label]]</code>, <code>[[target]]</code> and bare <code>http(s)://</code> URLs
 * (without a closing punctuation mark).
 * A link whose reference has an image content type renders as an image.
 */
public class Transformer {

	public enum Option {
		/** '&lt;', '&gt;' and '&amp;' of the text are escaped, not taken as markup. */
		ESCAPE_MARKUP
	}

	/** The options for text that nobody vouches for. */
	public static final EnumSet<Option> SAFE_OPTIONS = EnumSet.of(Option.ESCAPE_MARKUP);

	private static final Pattern LINK = Pattern.compile("\\[\\[([^\\]|]+)(?:\\|([^\\]]*))?\\]\\]|https?://[^\\s<>\\[\\]|\"]*[^\\s<>\\[\\]|\".,;:!?)]"); //$NON-NLS-1$
	private static final Pattern PARAGRAPH_BREAK = Pattern.compile("\\r?\\n[ \\t]*\\r?\\n\\s*"); //$NON-NLS-1$

	private IItemReferenceDetector fDetector;
	private WorkItemAttachmentReferenceTransformer fReferenceTransformer;

	public void setItemReferenceDetector(IItemReferenceDetector detector) {
		fDetector = detector;
	}

	public void setReferenceTransformer(WorkItemAttachmentReferenceTransformer referenceTransformer) {
		fReferenceTransformer = referenceTransformer;
	}

	public void setVariableResolver(AuditableCommonVariableResolver resolver) {
		// the subset has no variables
	}

	public String transform(String text) {
		return transform(text, SAFE_OPTIONS);
	}

	public String transform(String text, EnumSet<Option> options) {
		boolean escape = options.contains(Option.ESCAPE_MARKUP);
		StringBuilder result = new StringBuilder();
		Matcher breaks = PARAGRAPH_BREAK.matcher(text);
		int start = 0;
		while (start < text.length()) {
			int next = breaks.find(start) ? breaks.start() : text.length();
			int end = next;
			while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
				end--;
			}
			if (end > start) {
				result.append("<p>"); //$NON-NLS-1$
				paragraph(text, start, end, escape, result);
				result.append("</p>"); //$NON-NLS-1$
			}
			start = next < text.length() ? breaks.end() : next;
		}
		return result.toString();
	}

	private void paragraph(String text, int start, int end, boolean escape, StringBuilder result) {
		Matcher links = LINK.matcher(text).region(start, end);
		int position = start;
		while (links.find()) {
			text(text.substring(position, links.start()), escape, result);
			boolean bracketed = links.group(1) != null;
			int linkStart = bracketed ? links.start(1) : links.start();
			int linkEnd = bracketed ? links.end(1) : links.end();
			int labelStart = bracketed && links.group(2) != null ? links.start(2) : -1;
			int labelEnd = labelStart == -1 ? -1 : links.end(2);
			String target = text.substring(linkStart, linkEnd);
			IItemReferenceDetector.Reference reference = fDetector == null ? null : fDetector.detect(target);
			notifyLink(linkStart, linkEnd, target, reference, labelStart, labelEnd);
			if (reference != null && fReferenceTransformer != null) {
				fReferenceTransformer.transform(reference);
			}
			String label = labelStart == -1 || labelStart == labelEnd ? target : text.substring(labelStart, labelEnd);
			String contentType = reference == null ? null : reference.getContentType();
			if (contentType != null && contentType.startsWith("image/")) { //$NON-NLS-1$
				result.append("<img src=\"").append(MarkupUtil.escape(target)).append("\" alt=\"").append(MarkupUtil.escape(label)).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
				result.append("<a href=\"").append(MarkupUtil.escape(target)).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
				text(label, escape, result);
				result.append("</a>"); //$NON-NLS-1$
			}
			position = links.end();
		}
		text(text.substring(position, end), escape, result);
	}

	private static void text(String text, boolean escape, StringBuilder result) {
		String[] lines = (escape ? MarkupUtil.escape(text) : text).split("\\r?\\n", -1); //$NON-NLS-1$
		for (int i = 0; i < lines.length; i++) {
			result.append(i == 0 ? "" : "<br/>").append(lines[i]); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Told of each link in the order of the text: the offsets of its target and of its label
	 * (-1 when it has none), the target and its reference (null when it points to no item).
	 */
	protected void notifyLink(int linkStart, int linkEnd, String linkSource, IItemReferenceDetector.Reference reference, int labelStart, int labelEnd) {
	}
}
