/*
 * Turns complexity values into whole numbers and gives the estimate used for unestimated items.
 * The single shared instance keeps no state; getComplexity tries a number, then a literal's name,
 * then its identifier, then the value's text.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.workitem.common.model.ILiteral;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Estimates of work items: the complexity a complexity value stands for, and the estimate of an
 * item that has none.
 */
public final class WorkItemEstimator {

	/**
	 * The one instance that getInstance returns.
	 */
	private static final WorkItemEstimator INSTANCE = new WorkItemEstimator();

	/** The number a complexity text starts with, e.g. "5" of "5 pts" or "0.5". */
	private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)"); //$NON-NLS-1$

	private WorkItemEstimator() {
	}

	public static WorkItemEstimator getInstance() {
		return INSTANCE;
	}

	/**
	 * The complexity of a value: a number as it is (rounded), else the number a literal's name
	 * (e.g. "5 pts") or id, or the value's text, starts with; 0 when there is none.
	 */
	public long getComplexity(Object value) {
		if (value instanceof Number) {
			// Rounded half up: 2.5 gives 3 and -2.5 gives -2.
			return Math.round(((Number) value).doubleValue());
		}
		if (value instanceof ILiteral) {
			ILiteral literal = (ILiteral) value;
			Long name = leadingNumber(literal.getName());
			// When the name has no leading number, the identifier is tried through the same
			// method, so it may be a number, a literal or anything with text.
			return name != null ? name.longValue() : getComplexity(literal.getIdentifier2());
		}
		// A null value gives 0, as does text that starts with no number.
		Long number = value == null ? null : leadingNumber(value.toString());
		return number != null ? number.longValue() : 0;
	}

	private static Long leadingNumber(String text) {
		Matcher matcher = LEADING_NUMBER.matcher(text == null ? "" : text); //$NON-NLS-1$
		// The matched number is rounded: "0.5" gives 1, "-1.5" gives -1. A number needs a digit
		// before any point, so ".5" matches nothing and gives null.
		return matcher.find() ? Long.valueOf(Math.round(Double.parseDouble(matcher.group(1)))) : null;
	}

	/**
	 * The estimate, in milliseconds, of an item without one: 0, as plan progress counts no work
	 * left for an unestimated item either.
	 */
	public long getDefaultEstimate() {
		return 0;
	}
}
