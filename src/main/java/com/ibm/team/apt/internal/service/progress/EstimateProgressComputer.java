/*
 * Adds duration-based counts to the shared progress for each primary, non-auxiliary plan item,
 * using the duration the accessor reports.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.internal.common.duration.IProgressInformation;
import com.ibm.team.apt.internal.common.duration.IProgressItemAccessor;
import com.ibm.team.apt.internal.common.duration.PlanDuration;

public class EstimateProgressComputer<T> extends AbstractProgressComputer<T> {

	
	public EstimateProgressComputer(IProgressItemAccessor<T> itemAccessor, IProgressInformation progressInformation) {
		super(itemAccessor, progressInformation);
	}

	
	@Override
	protected void visit(T item) {
		if (!fItemAccessor.isPlanItem(item)) {
			return;
		}
		if (fItemAccessor.isAuxiliaryPlanItem(item)) {
			return;
		}
		if (!fItemAccessor.isPrimaryElement(item)) {
			return;
		}
		final PlanDuration duration= fItemAccessor.getDuration(item);

		if (fItemAccessor.isResolved(item)) {
			fProgressInformation.deltaCloseCount(1);
			// Every resolved item, top-level included, adds its duration to steps done.
			fProgressInformation.deltaStepsDone(duration.getDuration());
		}
		else {
			// Open items add their full duration to steps left, whatever time has already been
			// spent.
			fProgressInformation.deltaOpenCount(1);
			fProgressInformation.deltaStepsLeft(duration.getDuration());

			// rule: top level elements always count as estimated
			if (duration.isSpecified() || fItemAccessor.isTopLevelPlanItem(item)) {
				fProgressInformation.deltaEstimateCount(1);
			}
			// Time already spent on open nested items counts as done: a child with duration 8 and
			// time spent 3 adds 8 to steps left and 3 to steps done, while a top-level item adds
			// no time spent.
			if (!fItemAccessor.isTopLevelPlanItem(item)) {
				fProgressInformation.deltaStepsDone(duration.getTimeSpent());
			}
		}
	}
}
