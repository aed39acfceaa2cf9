/*
 * Accumulates progress counts, times and steps that a computer changes by positive or negative
 * deltas and reads back through the getters.
 */
package com.ibm.team.apt.internal.common.duration;

/**
 * Progress totals in one unit, changed by deltas as a computer visits the items.
 */
public interface IProgressInformation {

	void deltaOpenCount(int delta);

	void deltaCloseCount(int delta);

	void deltaEstimateCount(int delta);

	void deltaRealTimeDone(long delta);

	void deltaRealTimeLeft(long delta);

	void deltaStepsDone(long delta);

	void deltaStepsLeft(long delta);

	int getOpenCount();

	int getCloseCount();

	int getEstimatedCount();

	long getRealTimeDone();

	long getRealTimeLeft();

	long getStepsDone();

	long getStepsLeft();
}
