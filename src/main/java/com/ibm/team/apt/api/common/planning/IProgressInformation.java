/*
 * Declares read-only progress totals. Steps and estimated counts are asked for per Unit, so one
 * object serves both work time and complexity.
 */
package com.ibm.team.apt.api.common.planning;

/**
 * Progress totals of a set of plan items: open and closed items, the steps (work time or
 * complexity) done and left and the estimated items per unit, and the working time of the
 * iteration done and left (-1 when unknown).
 */
public interface IProgressInformation {

	/**
	 * The units steps are counted in: work time in milliseconds, or complexity (e.g. story
	 * points).
	 */
	enum Unit {
		TIME, COMPLEXITY
	}

	int getOpenCount();

	int getCloseCount();

	long getRealTimeDone();

	long getRealTimeLeft();

	long getStepsDone(Unit unit);

	long getStepsLeft(Unit unit);

	int getEstimatedCount(Unit unit);
}
