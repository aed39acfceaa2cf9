/*
 * Turns an item's original and corrected estimates and its time spent into one duration. The
 * constructor folds the two estimates into one and clamps negative values to 0; getDuration then
 * picks the whole work or the work left by the resolved flag.
 */
package com.ibm.team.apt.internal.common.duration;

/**
 * The duration of a plan item in milliseconds, from its estimates and the time spent on it.
 * The corrected estimate takes precedence over the original one. An estimate or time spent counts
 * as given when it is positive (an unset value is read as -1 or 0).
 */
public final class PlanDuration {

	private final long fEstimate;
	private final long fTimeSpent;
	private final boolean fResolved;

	public PlanDuration(long originalEstimate, long correctedEstimate, long timeSpent, boolean resolved) {
		// A positive corrected estimate wins; otherwise the original counts, with -1 or any
		// negative value becoming 0.
		fEstimate = correctedEstimate > 0 ? correctedEstimate : Math.max(0, originalEstimate);
		fTimeSpent = Math.max(0, timeSpent);
		fResolved = resolved;
	}

	/**
	 * For a resolved item the whole work: its estimate, else the time spent on it. For an open
	 * item the work left: the estimate less the time spent, at least 0.
	 */
	public long getDuration() {
		if (fResolved) {
			// For example a resolved item with no estimate and 3 hours spent gives 3 hours; with
			// an estimate of 8 hours it gives 8 hours whatever was spent.
			return isSpecified() ? fEstimate : fTimeSpent;
		}
		// An estimate of 8 hours with 3 hours spent leaves 5 hours; with 10 hours spent it leaves
		// 0.
		return Math.max(0, fEstimate - fTimeSpent);
	}

	public long getTimeSpent() {
		return fTimeSpent;
	}

	/** Whether the item has an estimate. */
	public boolean isSpecified() {
		return fEstimate > 0;
	}
}
