/*
 * Builds the HTML of a plan hover as a one-column table written to the caller's body buffer, and
 * puts the styles it needs into a map of head definitions. The progress markup strategy writes the
 * bar's markup and adds its own head entries to the same map. Every text row is escaped; only the
 * bar's markup goes in as it is.
 */
package com.ibm.team.apt.internal.common.util;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.progress.ProgressBarMarkupStrategy;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for presenting plans.
 */
public final class IterationPlanUtil {

	/**
	 * Because the style is keyed by this class's name, building the hover again replaces the entry
	 * instead of adding a second copy.
	 */
	private static final String STYLE_KEY = IterationPlanUtil.class.getName();

	private IterationPlanUtil() {
	}

	/**
	 * Writes the hover of a plan: its name (in a hover only), its owner, its iteration with the
	 * iteration's dates, the progress bar and the progress and quality texts. The styles go into
	 * the head definitions.
	 */
	public static void buildPlanHover(Map<String, String> headDefinitions, StringBuffer body, IIterationPlanRecord plan, IProcessArea owner, IIteration iteration,
			ProgressBarMarkupStrategy progressMarkup, IProgressLabelProvider labelProvider, IProgressInformation progress, Locale locale, String font, boolean hover) {
		// Defines the aptPlanName class that the name row uses.
		headDefinitions.put(STYLE_KEY, "<style type=\"text/css\">body,td{font-family:" + font + ";font-size:12px;}.aptPlanName{font-weight:bold;}</style>"); //$NON-NLS-1$ //$NON-NLS-2$
		progressMarkup.generateHead(headDefinitions);

		body.append("<table>"); //$NON-NLS-1$
		if (hover) {
			row(body, "aptPlanName", Html.escape(plan.getName())); //$NON-NLS-1$
		}
		if (owner != null) {
			row(body, null, Html.escape(owner.getName()));
		}
		if (iteration != null) {
			row(body, null, Html.escape(iteration.getLabel() + dates(iteration, locale)));
		}
		StringBuilder bar = new StringBuilder();
		progressMarkup.generateBody(bar);
		// The bar is inserted unescaped because it is markup; the texts around it are escaped.
		row(body, null, bar.toString());
		row(body, null, Html.escape(labelProvider.getProgressText(progress)));
		String quality = labelProvider.getQualityText(progress);
		// A null or empty quality text writes no row, while the progress row is always written.
		if (quality != null && quality.length() > 0) {
			row(body, null, Html.escape(quality));
		}
		body.append("</table>"); //$NON-NLS-1$
	}

	private static void row(StringBuffer body, String styleClass, String markup) {
		// Appends the markup as it is, so callers escape any text first.
		body.append(styleClass == null ? "<tr><td>" : "<tr><td class=\"" + styleClass + "\">").append(markup).append("</td></tr>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/** " (start - end)" in the locale's format, or nothing when the iteration has no dates. */
	private static String dates(IIteration iteration, Locale locale) {
		Date start = iteration.getStartDate();
		Date end = iteration.getEndDate();
		// With only one date, the other side stays empty; a start without an end gives " (start -
		// )".
		if (start == null && end == null) {
			return ""; //$NON-NLS-1$
		}
		// A null locale falls back to the JVM's default locale.
		DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale != null ? locale : Locale.getDefault());
		return " (" + (start != null ? format.format(start) : "") + " - " + (end != null ? format.format(end) : "") + ')'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
