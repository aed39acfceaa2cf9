package com.ibm.team.apt.internal.service.calm.representations;

import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.resources.CompositeResource;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.Date;

/**
 * OSLC schedule resource.
 */
public class ScheduleResource extends CompositeResource {

	/**
	 * Holds the values for the four schedule attributes. A field stays null when neither a
	 * snapshot nor the iteration supplies it.
	 */
	private static class ScheduleInfo {
	    Timestamp startDate;
	    Timestamp endDate;
	    URI scheduleURI;
	    String schedulingReasons;
	}

	private static final String ATTR_START_DATE = "plannedStartDate"; //$NON-NLS-1$
	private static final String ATTR_END_DATE = "plannedEndDate"; //$NON-NLS-1$
	private static final String ATTR_SCHEDULE_URI = "scheduleURI"; //$NON-NLS-1$
	private static final String ATTR_SCHEDULING_REASONS = "schedulingReasons"; //$NON-NLS-1$

	private static final String ADMIN = "admin"; 								//$NON-NLS-1$
	private static final String PROJECT_AREA_ACTION = "#action=com.ibm.team.process.editProjectArea"; //$NON-NLS-1$
	private static final String TIMELINE_TABID = "&tabId=com.ibm.team.process.web.Timelines"; 	//$NON-NLS-1$


	private final IWorkItemHandle fWorkItem;
	private final AbstractService fEnclosingService;

	// Do not initialize the schedule info at construction time. Wait until first called. We don't need this info for every
	// operation on the work item resource.
	private ScheduleInfo fResource;

	public ScheduleResource(ResourceContext context, IWorkItemHandle workItem, AbstractService enclosingService) {
		super(context, "schedule"); //$NON-NLS-1$
		fWorkItem = workItem;
		fEnclosingService = enclosingService;
	}

	@Override
	public IResource getChildResource(IAttributeResource attribute, RequestParameters parameters)
			throws TeamRepositoryException, BadRequestException {
		// initialize the scheduling information
		if (fResource == null) {
			// Computed once per instance, on the first child lookup. Later lookups reuse it even
			// if every field came out null.
			ISnapshotService snapShotService = (ISnapshotService) fEnclosingService.getService(
					ISnapshotService.class);
			fResource = new ScheduleInfo();

			// 1. Search through the latest planned snapshots that we have. Once we have found one,
			//    we don't need to search any older ones.

			// 2. Check that the work item is a member of the snapshot and retrieve values
			//    the start and end dates.

			boolean done = false;
			// The first snapshot in this array that contains the work item supplies all four
			// values, and no later one is consulted.
			PlanSnapshot[] snapshots = snapShotService.fetchSnapshotOfTypeInRepository("com.ibm.team.apt.plansnapshot.planned"); //$NON-NLS-1$

			for (int i = 0; !done && i < snapshots.length; i++) {
				PlanSnapshot snapshot = snapshots[i];

				WorkItemBaselineMember workItemMember = snapShotService.fetchWorkItemInSnapshot(fWorkItem, snapshot);

				if (workItemMember != null) {
					fResource.startDate = workItemMember.getScheduledStartDate();
					fResource.endDate = workItemMember.getScheduledEndDate();
					fResource.scheduleURI = Location.itemLocation(snapshot.getPlan(), fEnclosingService.getPublicRepositoryURL()).toAbsoluteUri();
					fResource.schedulingReasons = NLS.bind(Messages.ScheduleResource_EXPLAIN_SNAPSHOT, snapshot.getName());
					done = true;
				}
			}

			// a work item can exist in a iteration, but not in a snapshot above.
			// If that is the case, then we should use the iteration start and end dates
			if (!done) {
				// no planned snapshot. Check out the iteration

				IRepositoryItemService itemService = (IRepositoryItemService) fEnclosingService.getService(
						IRepositoryItemService.class);
				// Only target and project area are fetched, so no other work item property may be
				// read from this object.
				IWorkItem workItem = (IWorkItem) itemService.fetchItem(fWorkItem,
						new String[] { IWorkItem.TARGET_PROPERTY, IWorkItem.PROJECT_AREA_PROPERTY });

				IIterationHandle target = workItem.getTarget();
				// Without a target, all four values stay null.
				if (target != null) {
					IIteration iteration =  (IIteration) itemService.fetchItem(target, null);
					Date startDate = iteration.getStartDate();
					Date endDate = iteration.getEndDate();

					// Both iteration dates are required. If either is missing, nothing is set, not
					// even the scheduling reasons.
					if (startDate != null && endDate != null) {
						fResource.startDate = new Timestamp(startDate.getTime());
						fResource.endDate = new Timestamp(endDate.getTime());

						// we want to return a URI of the project area definition so the user can modify the iteration
						IProjectAreaHandle projectAreaHandle = workItem.getProjectArea();
						// Without a project area, the dates and reasons are still set but
						// scheduleURI stays null.
						if (projectAreaHandle != null) {
							IProjectArea projectArea = (IProjectArea) itemService.fetchItem(projectAreaHandle, null);

							StringBuilder projectAreaUrl = new StringBuilder();
							// Example result: context root +
							// "admin#action=com.ibm.team.process.editProjectArea&itemId=<uuid>&tabId=com.ibm.team.process.web.Timelines".
							String itemIdString = "&itemId=" + projectArea.getItemId().getUuidValue(); //$NON-NLS-1$
							projectAreaUrl.append(fEnclosingService.getRepositoryContextRoot()).append(ADMIN)
										.append(PROJECT_AREA_ACTION).append(itemIdString).append(TIMELINE_TABID);

							try {
								fResource.scheduleURI = new URI(projectAreaUrl.toString());
							} catch (URISyntaxException e) {
								// Rethrown as the checked exception this method already declares.
								throw new TeamRepositoryException(e);
							}
						}

						fResource.schedulingReasons = NLS.bind(Messages.ScheduleResource_EXPLAIN_ITERATION, iteration.getLabel());
					}
				}
			}
		}

		// Any other attribute ID yields null.
		String attributeId = attribute.getDescriptor().getInternalIdentifier();
		if (ATTR_START_DATE.equals(attributeId)) {
			return getResource(attribute, fResource.startDate);
		} else if (ATTR_END_DATE.equals(attributeId)) {
			return getResource(attribute, fResource.endDate);
		} else if (ATTR_SCHEDULE_URI.equals(attributeId)) {
			return getResource(attribute, fResource.scheduleURI);
		} else if (ATTR_SCHEDULING_REASONS.equals(attributeId)) {
			return getResource(attribute, fResource.schedulingReasons);
		}

		return null;
	}

	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		return null;
	}

}
