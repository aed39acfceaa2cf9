/*
 * Holds the counters the progress computers add into; every delta goes through safeDelta, so no
 * counter drops below zero.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.internal.common.duration.IProgressInformation;

public class ProgressInformation implements IProgressInformation {

	private long fStepsDone;
	private long fStepsLeft;
	private long fRealTimeDone;
	private long fRealTimeLeft;

	/**
	 * Item counts; the computers add one per matching item.
	 */
	private int fOpenCount;
	private int fCloseCount;
	private int fEstimatedCount;

	/**
	 * Starts both real-time values at -1, which the getters return until a real-time delta is
	 * applied.
	 */
	public ProgressInformation() {
		this(-1, -1);
	}
	
	public ProgressInformation(long realTimeDone, long realTimeLeft) {
		fRealTimeDone= realTimeDone;
		fRealTimeLeft= realTimeLeft;
	}
	
	
	@Override
	public void deltaOpenCount(int delta) {
		fOpenCount= safeDelta(fOpenCount, delta);
	}
	
	@Override
	public void deltaCloseCount(int delta) {
		fCloseCount= safeDelta(fCloseCount, delta);
	}
	
	@Override
	public void deltaEstimateCount(int delta) {
		fEstimatedCount= safeDelta(fEstimatedCount, delta);
	}
	
	@Override
	public void deltaRealTimeDone(long delta) {
		// Math.max first turns the starting -1 into 0, so deltaRealTimeDone(5) on an object built
		// with no arguments gives 5, not 4.
		fRealTimeDone= safeDelta(Math.max(0, fRealTimeDone), delta);
	}
	
	@Override
	public void deltaRealTimeLeft(long delta) {
		fRealTimeLeft= safeDelta(Math.max(0, fRealTimeLeft), delta);
	}
	
	@Override
	public void deltaStepsDone(long delta) {
		fStepsDone= safeDelta(fStepsDone, delta);
	}

	@Override
	public void deltaStepsLeft(long delta) {
		fStepsLeft= safeDelta(fStepsLeft, delta);
	}

	/**
	 * Clamps the sum at zero: value 2 with delta -5 gives 0, not -3.
	 */
	private long safeDelta(long value, long delta) {
		return Math.max(0, value + delta);
	}

	private int safeDelta(int value, int delta) {
		return Math.max(0, value + delta);
	}


	@Override
	public int getCloseCount() {
		return fCloseCount;
	}

	@Override
	public int getEstimatedCount() {
		return fEstimatedCount;
	}

	@Override
	public int getOpenCount() {
		return fOpenCount;
	}

	@Override
	public long getRealTimeDone() {
		return fRealTimeDone;
	}

	@Override
	public long getRealTimeLeft() {
		return fRealTimeLeft;
	}

	@Override
	public long getStepsDone() {
		return fStepsDone;
	}

	@Override
	public long getStepsLeft() {
		return fStepsLeft;
	}
}
