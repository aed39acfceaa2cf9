// Stand-in for the work item presentation renderer: the markup of a part, built from escaped text and raw XHTML.
package com.ibm.team.workitem.service.internal.preview.presentations;

public class MarkupBuilder {

	private final StringBuilder fMarkup = new StringBuilder();

	/** Adds text, escaped. */
	public void plain(String text) {
		fMarkup.append(MarkupUtil.escape(text));
	}

	/** Adds markup as it is. */
	public void xml(String markup) {
		fMarkup.append(markup);
	}

	@Override
	public String toString() {
		return fMarkup.toString();
	}
}
