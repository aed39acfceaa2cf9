/*
 * Adds complexity-based counts to the shared progress for each primary, non-auxiliary plan item;
 * only top-level items add their complexity to steps.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.internal.common.duration.IProgressInformation;
import com.ibm.team.apt.internal.common.duration.IProgressItemAccessor;

public class ComplexityProgressComputer<T> extends AbstractProgressComputer<T> {

	
	public ComplexityProgressComputer(IProgressItemAccessor<T> itemAccessor, IProgressInformation progressInformation) {
		super(itemAccessor, progressInformation);
	}

	
	@Override
	protected void visit(T item) {
		// Anything that is not a primary, non-auxiliary plan item adds nothing.
		if (!fItemAccessor.isPlanItem(item)) {
			return;
		}
		if (fItemAccessor.isAuxiliaryPlanItem(item)) {
			return;
		}
		if (!fItemAccessor.isPrimaryElement(item)) {
			return;
		}
		boolean isTopLevelItem = fItemAccessor.isTopLevelPlanItem(item);
		final long storyPts = fItemAccessor.getComplexity(item);

		// A top-level open item of complexity 5 adds one open, one estimated and 5 steps left; a
		// nested resolved item of complexity 3 adds only one closed.
		if (fItemAccessor.isResolved(item)) {
			fProgressInformation.deltaCloseCount(1);
			if (isTopLevelItem) {
				fProgressInformation.deltaStepsDone(storyPts);
			}
		}
		else {
			// Only open items with a complexity value count as estimated.
			if (storyPts > 0) {
				fProgressInformation.deltaEstimateCount(1);
			}
			fProgressInformation.deltaOpenCount(1);
			if (isTopLevelItem) {
				fProgressInformation.deltaStepsLeft(storyPts);
			}
		}
	}
}
