/*
 * Reports progress figures for one plan record or one work item as child attribute resources. A
 * constructor records the handle and whether it is a plan. On the first getChildResource call, the
 * progress information is computed through IPlanProgressService and cached. Each requested
 * attribute id then maps to one figure or label from that information or from the label provider.
 * Plan duration figures are answered only for plans.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.resources.CompositeResource;

public class ProgressResource extends CompositeResource {
	
	/**
	 * Either a plan record handle or a work item handle; getChildResource picks the computation by
	 * checking the type.
	 */
	private final IItemHandle fInput;
	private final IPlanProgressService fPlanProgressService;

	/**
	 * Plan constructor: enables the planDurationCompleted and planDurationRemaining attributes.
	 */
	public ProgressResource(ResourceContext context, IIterationPlanRecordHandle planRecordHandle, IPlanProgressService planProgressService) {
		super(context, TYPE);
		fInput= planRecordHandle;
		fIsPlanProgress= true;
		fPlanProgressService= planProgressService;
	}

	/**
	 * Work item constructor: the plan duration attributes return null for this input.
	 */
	public ProgressResource(ResourceContext context, IWorkItemHandle workItemHandle, IPlanProgressService planProgressService) {
		super(context, TYPE);
		fInput= workItemHandle;
		fIsPlanProgress= false;
		fPlanProgressService= planProgressService;
	}
	
	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		// The progress resource has no title of its own.
		return null;
	}

	/**
	 * Type name passed to the CompositeResource constructor.
	 */
	public static final String TYPE= "progress"; //$NON-NLS-1$

	private static final String SIZING_UNITS_COMPLETED_ATTR_ID= "sizingUnitsCompleted"; //$NON-NLS-1$
	private static final String SIZING_UNITS_REMAINING_ATTR_ID= "sizingUnitsRemaining"; //$NON-NLS-1$
	private static final String SIZING_UNITS_LABEL_ATTR_ID= "sizingUnitsLabel"; //$NON-NLS-1$
	private static final String SIZING_UNITS_SHORT_LABEL_ATTR_ID= "sizingUnitsShortLabel"; //$NON-NLS-1$
	
	private static final String WORK_COMPLETED_ATTR_ID= "workCompleted"; //$NON-NLS-1$
	private static final String EFFORT_REMAINING_ATTR_ID= "effortRemaining"; //$NON-NLS-1$

	private static final String PLAN_TIME_COMPLETED_ATTR_ID= "planDurationCompleted"; //$NON-NLS-1$
	private static final String PLAN_TIME_REMAINING_ATTR_ID= "planDurationRemaining"; //$NON-NLS-1$

	private static final String ITEMS_COMPLETED_ATTR_ID= "itemsCompleted"; //$NON-NLS-1$
	private static final String ITEMS_REMAINING_ATTR_ID= "itemsRemaining"; //$NON-NLS-1$

	private static final String ITEMS_REMAINING_EFFORT_ESTIMATED_ATTR_ID= "itemsRemainingEffortEstimated"; //$NON-NLS-1$
	private static final String ITEMS_REMAINING_SIZE_ESTIMATED_ATTR_ID= "itemsRemainingSizingEstimated"; //$NON-NLS-1$

	/**
	 * Computed lazily on the first child request and reused for every later attribute of this
	 * instance.
	 */
	private IProgressInformation fProgressInformation;
	
	/**
	 * Set only by the constructors and read by the plan duration branches.
	 */
	private final boolean fIsPlanProgress;
	
	/**
	 * Matches the attribute's internal identifier against the constants above. Sizing attributes
	 * use the COMPLEXITY unit, while work and effort use TIME.
	 */
	@Override
	public IResource getChildResource(IAttributeResource attribute, RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
		final String attributeId= attribute.getDescriptor().getInternalIdentifier();
		// Requested again on every call, unlike the cached progress information; only the label
		// branches read it.
		final IProgressLabelProvider progressLabelProvider= fPlanProgressService.getProgressLabelProvider(fInput);
		// The plan path passes true and the work item path passes false to the progress service.
		if (fProgressInformation == null) {
			if (fInput instanceof IIterationPlanRecordHandle) {
				final IIterationPlanRecordHandle planHandle= (IIterationPlanRecordHandle) fInput;
				fProgressInformation= fPlanProgressService.computeProgressForPlan(planHandle, true);
			} else {
				final IWorkItemHandle workItemHandle= (IWorkItemHandle) fInput;
				fProgressInformation= fPlanProgressService.computeProgressForWorkItem(workItemHandle, false);
			}
		}
		if (SIZING_UNITS_COMPLETED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getStepsDone(IProgressInformation.Unit.COMPLEXITY));
		} else if (SIZING_UNITS_REMAINING_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getStepsLeft(IProgressInformation.Unit.COMPLEXITY));
		} else if (SIZING_UNITS_LABEL_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, progressLabelProvider.getUnitsLabel(IProgressInformation.Unit.COMPLEXITY));
		} else if (SIZING_UNITS_SHORT_LABEL_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, progressLabelProvider.getUnitsShortLabel(IProgressInformation.Unit.COMPLEXITY));
		} else if (WORK_COMPLETED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getStepsDone(IProgressInformation.Unit.TIME));
		} else if (EFFORT_REMAINING_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getStepsLeft(IProgressInformation.Unit.TIME));
		} else if (PLAN_TIME_COMPLETED_ATTR_ID.equals(attributeId)) {
			// For a work item, this branch returns nothing and the method ends with null.
			if (fIsPlanProgress) {
				// Negative values are clamped, so -5 becomes 0 and 7 stays 7.
				return getResource(attribute, Math.max(0L, fProgressInformation.getRealTimeDone()));
			}
		} else if (PLAN_TIME_REMAINING_ATTR_ID.equals(attributeId)) {
			if (fIsPlanProgress) {
				return getResource(attribute, Math.max(0L, fProgressInformation.getRealTimeLeft()));
			}
		} else if (ITEMS_COMPLETED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getCloseCount());
		} else if (ITEMS_REMAINING_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getOpenCount());
		} else if (ITEMS_REMAINING_EFFORT_ESTIMATED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getEstimatedCount(IProgressInformation.Unit.TIME));
		} else if (ITEMS_REMAINING_SIZE_ESTIMATED_ATTR_ID.equals(attributeId)) {
			return getResource(attribute, fProgressInformation.getEstimatedCount(IProgressInformation.Unit.COMPLEXITY));
		}
		// Reached for unknown attribute ids and for plan duration attributes on work items.
		return null;
	}
}
