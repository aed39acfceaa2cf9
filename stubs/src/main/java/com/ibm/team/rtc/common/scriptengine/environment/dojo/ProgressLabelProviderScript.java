// Stand-in for the planning web client's progress label provider script: the texts of progress, in work hours, complexity units or items.
package com.ibm.team.rtc.common.scriptengine.environment.dojo;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;

import java.text.DecimalFormat;
import java.util.Map;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The options name the complexity unit (<code>complexityUnit</code>) and its label
 * (<code>complexityLabel</code>).
 */
final class ProgressLabelProviderScript implements IProgressLabelProvider {

	private static final long HOUR = 60L * 60 * 1000;

	private final String fComplexityUnit;
	private final String fComplexityLabel;

	ProgressLabelProviderScript(Object options) {
		fComplexityUnit = option(options, "complexityUnit"); //$NON-NLS-1$
		fComplexityLabel = option(options, "complexityLabel"); //$NON-NLS-1$
	}

	private static String option(Object options, String key) {
		Object value = null;
		if (options instanceof Scriptable) {
			value = ScriptableObject.getProperty((Scriptable) options, key);
			value = value == Scriptable.NOT_FOUND ? null : ProgressScripts.unwrap(value);
		} else if (options instanceof Map) {
			value = ((Map<?, ?>) options).get(key);
		}
		return value == null ? null : value.toString();
	}

	public String getUnitsLabel(Unit unit) {
		return unit == Unit.TIME ? "hours" : fComplexityLabel != null ? fComplexityLabel : "points"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getUnitsShortLabel(Unit unit) {
		return unit == Unit.TIME ? "h" : fComplexityUnit != null ? fComplexityUnit : "pts"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The work done of the whole, e.g. "6 of 24 h (25%)"; in complexity units when no work time is
	 * estimated, and in closed items when neither is.
	 */
	public String getProgressText(IProgressInformation information) {
		for (Unit unit : new Unit[] { Unit.TIME, Unit.COMPLEXITY }) {
			long done = information.getStepsDone(unit);
			long total = done + information.getStepsLeft(unit);
			if (total > 0) {
				double scale = unit == Unit.TIME ? HOUR : 1;
				return number(done / scale) + " of " + number(total / scale) + ' ' + getUnitsShortLabel(unit) + " (" + Math.round(100.0 * done / total) + "%)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		int count = information.getOpenCount() + information.getCloseCount();
		return information.getCloseCount() + " of " + count + " items closed"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** How many open items have an estimate, e.g. "3 of 4 open items estimated (75%)". */
	public String getQualityText(IProgressInformation information) {
		int open = information.getOpenCount();
		if (open == 0) {
			return "No open items"; //$NON-NLS-1$
		}
		int estimated = information.getEstimatedCount(Unit.TIME);
		return estimated + " of " + open + " open items estimated (" + Math.round(100.0 * estimated / open) + "%)"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static String number(double value) {
		return new DecimalFormat("0.#").format(value); //$NON-NLS-1$
	}
}
