/*
 * Accumulates plan progress figures: steps done and left, real time done and left, open, closed
 * and estimated item counts, and ids of descendant items. Callers apply changes through the delta
 * methods, and nearly every one clamps the result at zero. Getters and the derived ratios then
 * report the totals. Steps and estimate counts are stored once for complexity and once for every
 * other unit, so a unit reaches one of two slots.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;

import java.util.ArrayList;

public class ProgressInformationJ implements IProgressInformationDetailed
{
	/**
	 * Two-slot arrays indexed by getIndex: slot 1 for complexity, slot 0 for every other unit.
	 */
	private long[] fStepsDone;
	private long[] fStepsLeft;

	/**
	 * -1 in both fields means the real time was never given; see isRealTimeSpecified.
	 */
	private long fRealTimeDone;
	private long fRealTimeLeft;

	private int fOpenCount;
	private int fCloseCount;

	private int[] fEstimatedCount;

    private ArrayList<String> fDescendantsItemIds;

	public ProgressInformationJ(long realTimeDone, long realTimeLeft)
	{
        fStepsDone = new long[] { 0, 0 };
        fStepsLeft = new long[] { 0, 0 };

        fOpenCount = 0;
        fCloseCount = 0;
        fEstimatedCount = new int[] { 0, 0 };

	    fDescendantsItemIds = new ArrayList<String>();

		fRealTimeDone = realTimeDone;
		fRealTimeLeft = realTimeLeft;
	}

	private int getIndex(Unit unit)
	{
	    // Every unit other than COMPLEXITY shares slot 0.
	    return unit == Unit.COMPLEXITY ? 1 : 0;
	}

	// modifiers:

    public void deltaStepsDone(Unit unit, long delta)
    {
        int index = getIndex(unit);
        // Clamped at zero: 3 steps done with a delta of -5 gives 0, not -2.
        fStepsDone[index] = safeDelta(fStepsDone[index], delta);
    }

	public void deltaStepsLeft(Unit unit, long delta)
	{
        int index = getIndex(unit);
		fStepsLeft[index] = safeDelta(fStepsLeft[index], delta);
	}

	public void deltaRealTimeDone(long delta)
	{
		// A zero delta leaves the field as it is, so a -1 marker survives. A nonzero delta first
		// lifts -1 to 0, so -1 plus 5 gives 5.
		if (delta != 0)
		{
			fRealTimeDone = safeDelta(Math.max(0, fRealTimeDone), delta);
		}
	}

	public void deltaRealTimeLeft(long delta)
	{
		if (delta != 0)
		{
			fRealTimeLeft = safeDelta(Math.max(0, fRealTimeLeft), delta);
		}
	}

    public void deltaOpenCount(int delta)
    {
        fOpenCount = (int) safeDelta(fOpenCount, delta);
    }

    public void deltaCloseCount(int delta)
    {
        fCloseCount = (int) safeDelta(fCloseCount, delta);
    }

    public void deltaEstimateCount(Unit unit, int delta)
    {
        int index = getIndex(unit);
        fEstimatedCount[index] = (int) safeDelta(fEstimatedCount[index], delta);
    }

	/**
	 * Adds in long arithmetic and never returns a negative value.
	 */
	private long safeDelta(long value, long delta)
	{
		return Math.max(0, value + delta);
	}

	// internal:

	public boolean isAllWorkDone()
	{
	    // Needs at least one closed item, so an empty counter is not reported as done.
	    return fCloseCount > 0 && fOpenCount == 0;
	}

	public boolean isRealTimeSpecified()
	{
		// -1 marks an undefined real time
		return !(fRealTimeDone == -1L && fRealTimeLeft == -1L);
	}

	// API:

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.apt.api.common.planning.IProgressInformation#getStepsLeft()
	 */
    @Override
    public long getStepsLeft(Unit unit)
    {
        return fStepsLeft[getIndex(unit)];
    }

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.apt.api.common.planning.IProgressInformation#getStepsDone()
	 */
    @Override
    public long getStepsDone(Unit unit)
    {
        return fStepsDone[getIndex(unit)];
    }

    public long getSteps(Unit unit)
    {
        int index = getIndex(unit);
        return fStepsDone[index] + fStepsLeft[index];
    }

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.apt.api.common.planning.IProgressInformation#getRealTimeDone()
	 */
	@Override
	public long getRealTimeDone()
	{
		return fRealTimeDone;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.apt.api.common.planning.IProgressInformation#getRealTimeLeft()
	 */
	@Override
	public long getRealTimeLeft()
	{
		return fRealTimeLeft;
	}

	public long getRealTime()
	{
		return fRealTimeDone + fRealTimeLeft;
	}

    @Override
    public int getOpenCount()
    {
        return fOpenCount;
    }

    @Override
    public int getCloseCount()
    {
        return fCloseCount;
    }

    public int getCount()
    {
        return fOpenCount + fCloseCount;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.team.apt.api.common.planning.IProgressInformation#getEstimatedCount
     */
    @Override
    public int getEstimatedCount(Unit unit)
    {
        return fEstimatedCount[getIndex(unit)];
    }

	public double getStepsDoneExpected(Unit unit)
	{
	    // Steps that should be done by now. For example, 10 steps with 4 of 8 time units spent
	    // gives 10 * 0.5 = 5.0.
	    return getSteps(unit) * getRealTimeProgress();
	}

	public double getStepsDoneDelta(Unit unit)
	{
	    long stepsDone = getStepsDone(unit);
	    long stepsLeft = getStepsLeft(unit);
	    // Positive when ahead of schedule. For example, 3 done and 7 left at time progress 0.5
	    // gives 3 - 10 * 0.5 = -2.0.
	    return stepsDone - (stepsDone + stepsLeft) * getRealTimeProgress();
	}

    public double getStepsProgress(Unit unit)
    {
    	long stepsDone = getStepsDone(unit);
    	long stepsLeft = getStepsLeft(unit);
    	long divisor = stepsDone + stepsLeft;
        // With no steps at all, progress counts as complete (1), not 0.
        return divisor <= 0 ? 1 : (double) stepsDone / divisor;
    }

    public double getRealTimeProgress()
    {
    	long divisor = fRealTimeDone + fRealTimeLeft;
        // With no time recorded, time progress is 0, so expected steps are 0 as well.
        return divisor <= 0 ? 0 : (double) fRealTimeDone / divisor;
    }

    public double getClosedRatio()
    {
        // No items counts as fully closed, which matches the step ratio's convention.
        if (getCount() == 0)
        {
            return 1;
        }
        return (double)fCloseCount / (double)getCount();
    }

    public double getQualityOfPlanning(Unit unit)
    {
        // With no open items: 1 if any item is closed, else 0. Otherwise it is the estimated share
        // of open items, so 3 estimated out of 4 open gives 0.75.
        if (fOpenCount == 0)
        {
            return fCloseCount == 0 ? 0 : 1;
        }

        return (double)getEstimatedCount(unit) / fOpenCount;
    }

    @Override
    public String[] getDescendantsItemIds()
    {
      // Copies into a new array, so callers cannot change the stored list through the result.
      return fDescendantsItemIds.toArray(new String[fDescendantsItemIds.size()]);
    }


    @Override
    public void addDescendantItemId(String descendantItemId)
    {
        fDescendantsItemIds.add(descendantItemId);
    }
}
