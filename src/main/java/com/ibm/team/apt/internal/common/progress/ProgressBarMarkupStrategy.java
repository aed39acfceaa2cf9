/*
 * Turns one progress information object into HTML. generateHead registers a shared style sheet
 * under a fixed key. generateBody writes a bordered bar holding a filled part sized by doneRatio
 * and, when the real time values allow, a thin mark placed at the share of real time already
 * passed. doneRatio prefers time steps, then complexity steps, then closed against open item
 * counts, and percent clamps every ratio to 0 to 100.
 */
package com.ibm.team.apt.internal.common.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.internal.common.util.Html;

import java.util.Map;

/**
 * Writes progress as an HTML bar: the part done (of the work time, else of the complexity, else
 * of the items), and a mark where the time of the iteration stands when that is known. The bar's
 * tooltip is the progress text.
 */
public class ProgressBarMarkupStrategy {

	/**
	 * Keyed by class name, so any number of bars on one page add the style only once.
	 */
	private static final String STYLE_KEY = ProgressBarMarkupStrategy.class.getName();
	private static final String STYLE = "<style type=\"text/css\">" //$NON-NLS-1$
			+ ".aptProgressBar{position:relative;width:200px;height:10px;border:1px solid #8c8c8c;background-color:#ffffff;}" //$NON-NLS-1$
			+ ".aptProgressDone{height:10px;background-color:#6fa54d;}" //$NON-NLS-1$
			+ ".aptProgressExpected{position:absolute;top:0px;width:1px;height:10px;background-color:#333333;}" //$NON-NLS-1$
			+ "</style>"; //$NON-NLS-1$

	private final IProgressLabelProvider fLabelProvider;
	private final IProgressInformation fInformation;

	public ProgressBarMarkupStrategy(IProgressLabelProvider labelProvider, IProgressInformation information) {
		fLabelProvider = labelProvider;
		fInformation = information;
	}

	/** Adds the bar's style to the head definitions of the page. */
	public void generateHead(Map<String, String> headDefinitions) {
		headDefinitions.put(STYLE_KEY, STYLE);
	}

	public void generateBody(StringBuilder builder) {
		// The progress text is escaped because it goes inside an attribute value.
		builder.append("<div class=\"aptProgressBar\" title=\"").append(Html.escape(fLabelProvider.getProgressText(fInformation))).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
		builder.append("<div class=\"aptProgressDone\" style=\"width: ").append(percent(doneRatio())).append("%;\"></div>"); //$NON-NLS-1$ //$NON-NLS-2$
		long realTime = fInformation.getRealTimeDone() + fInformation.getRealTimeLeft();
		// Both parts must be non-negative and their sum positive, which also keeps the division
		// below from dividing by zero. For example, 3 done and 1 left place the mark at 75%.
		if (fInformation.getRealTimeDone() >= 0 && fInformation.getRealTimeLeft() >= 0 && realTime > 0) {
			builder.append("<div class=\"aptProgressExpected\" style=\"left: ").append(percent((double) fInformation.getRealTimeDone() / realTime)).append("%;\"></div>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		builder.append("</div>"); //$NON-NLS-1$
	}

	private double doneRatio() {
		// The first unit with any steps decides: with no time steps but 5 of 20 complexity points
		// done, the ratio is 0.25.
		for (Unit unit : new Unit[] { Unit.TIME, Unit.COMPLEXITY }) {
			long total = fInformation.getStepsDone(unit) + fInformation.getStepsLeft(unit);
			if (total > 0) {
				return (double) fInformation.getStepsDone(unit) / total;
			}
		}
		int count = fInformation.getOpenCount() + fInformation.getCloseCount();
		// With no items at all the bar stays empty instead of dividing by zero.
		return count == 0 ? 0 : (double) fInformation.getCloseCount() / count;
	}

	private static long percent(double ratio) {
		// Clamps to the range 0 to 1 before rounding, so 0.456 gives 46, 1.2 gives 100 and a
		// negative ratio gives 0.
		return Math.round(Math.min(1, Math.max(0, ratio)) * 100);
	}
}
