/*
 * Collects the allocations, absences and work environments of the plan's contributors for the
 * iteration the plan resolves against. The contributors are every member of the plan's included
 * team member areas, plus the unassigned contributor. All inputs come through the
 * AbstractPlanResolveHelper given at construction: the iteration, the development line, the
 * project and process areas, the included areas and the IResourcePlanningService. The three fetch
 * methods share one lazy load that fills all three collections with a single fetchContributorInfo3
 * call. Whichever fetch runs first pays for that call. The contributor set is cached separately
 * and reused by the load.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.resource.ContributorWorkEnvironment;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.internal.model.DefaultModel;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AllocationResolver {

	private final AbstractPlanResolveHelper fResolveHelper;
	/**
	 * Built on first use by doFetchContributors and never recomputed for this instance.
	 */
	private ItemSet<IContributorHandle> fContributorHandles;

	/**
	 * The three result collections stay null until the first load and are then created together;
	 * if the load throws after creating them, later fetches return whatever was added before the
	 * failure.
	 */
	private Collection<IWorkResourceDetails> fAllocations;

	private Collection<IContributorAbsenceHandle> fAbsences;
	private Collection<ContributorWorkEnvironment> fWorkEnvironments;

	public AllocationResolver(AbstractPlanResolveHelper resolveHelper) {
		fResolveHelper = resolveHelper;
	}

	public Collection<IWorkResourceDetails> fetchAllocations() throws TeamRepositoryException {
		// Each fetch checks only its own field, but one load fills all three, so the other two
		// fetches return cached data afterwards.
		if (fAllocations == null) {
			loadContributorResourceDetails();
		}
		return fAllocations;
	}
	
	public Collection<IContributorAbsenceHandle> fetchAbsences() throws TeamRepositoryException {
		if (fAbsences == null) {
			loadContributorResourceDetails();
		}
		return fAbsences;
	}
	
	public Collection<ContributorWorkEnvironment> fetchResourceDetails() throws TeamRepositoryException {
		if (fWorkEnvironments == null) {
			loadContributorResourceDetails();
		}
		return fWorkEnvironments;
	}
	
	/**
	 * Fresh lists are assigned first because processContributorInfo only appends into these
	 * fields.
	 */
	private void loadContributorResourceDetails() throws TeamRepositoryException {
		fAllocations = new ArrayList<IWorkResourceDetails>();
		fAbsences = new ArrayList<IContributorAbsenceHandle>();
		fWorkEnvironments = new ArrayList<ContributorWorkEnvironment>();
		
		ItemSet<IContributorHandle> contributors = fetchContributors();
		loadContributorResourceDetails(contributors);
	}

	private void loadContributorResourceDetails(ItemSet<IContributorHandle> contributorHandles) throws TeamRepositoryException {
		IIteration interval = fResolveHelper.fetchIteration();
		Timestamp startDate = Dates.toTimestamp(interval.getStartDate());
		Timestamp endDate = Dates.toTimestamp(interval.getEndDate());
		
		// Without an iteration start, the development line's start is used, and failing that the
		// current time; an undated iteration on an undated line therefore starts now.
		if(startDate == null) {
			if (fResolveHelper.fetchDevelopmentLine().getStartDate() != null) {
				startDate = Dates.toTimestamp(fResolveHelper.
						fetchDevelopmentLine().getStartDate());
			} else {
				startDate = new Timestamp(System.currentTimeMillis());
			}
		}
		
		// A missing end is taken from the development line only when that end falls after the
		// chosen start; otherwise endDate stays null and is passed to the service as null.
		if(endDate == null && fResolveHelper.fetchDevelopmentLine().getEndDate() != null) {
			Timestamp devLineEndDate = new Timestamp(fResolveHelper.fetchDevelopmentLine().getEndDate().getTime());
			if(startDate.before(devLineEndDate)) {
				endDate = devLineEndDate;
			}			
		}
		
		IProjectAreaHandle projectArea = fResolveHelper.getProjectArea();
		IProcessAreaHandle planOwner = fResolveHelper.getProcessArea();
		IResourcePlanningService resourceService = fResolveHelper.getService(IResourcePlanningService.class);
		
		// One service call covers all contributors; the handle set is copied to an array of
		// exactly its size.
		DTO_ContributorInfo[] infos = resourceService.fetchContributorInfo3(contributorHandles.toArray(new IContributorHandle[contributorHandles.size()]),
			startDate, endDate, projectArea, planOwner, true);
		
		for (DTO_ContributorInfo info : infos) {
			processContributorInfo(info, startDate, endDate);
		}
	}
	
	private void processContributorInfo(DTO_ContributorInfo info, Timestamp startDate, Timestamp endDate) throws TeamRepositoryException  {
		// These lookups depend only on the helper, so each info processed in one load sees the
		// same areas and development line.
		final ItemSet<IProcessAreaHandle> areas = fResolveHelper.fetchIncludedTeamMemberAreaHandles();
		IItemHandle planTimeLine = fResolveHelper.fetchIteration().getDevelopmentLine();
		
		List<IWorkResourceDetails> details = info.getWorkDetails();
		for (IWorkResourceDetails iWorkResourceDetails : details) {
			// An allocation is kept only when its owner is an included team member area and it is
			// on the plan iteration's development line; absences below are added without any
			// filter.
			if (areas.contains(iWorkResourceDetails.getOwner()) && iWorkResourceDetails.getDevelopmentLine().sameItemId(planTimeLine)) {
				fAllocations.add(iWorkResourceDetails);
			}
		}

		fAbsences.addAll(info.getAbsences());
		
		IContributorResourceDetails contributorDetails = info.getContributorDetails();
		ContributorWorkEnvironment workEnvironment = new ContributorWorkEnvironment(info.getContributor());
		//resource details can be null if the contributor is unassigned.
		if(contributorDetails != null){
			workEnvironment.setWorkLocationDefinition(contributorDetails.getWorkLocation());
			workEnvironment.setWorkDayDefintions(contributorDetails.getWorkLocation().getWorkDays());						
		} else { 
			workEnvironment.setWorkLocationDefinition(info.getWorkLocation());
			workEnvironment.setWorkDayDefintions(info.getWorkLocation().getWorkDays());
		}
		fWorkEnvironments.add(workEnvironment);
	}

	public Collection<IContributorHandle> getContributors() throws TeamRepositoryException {
		// Returns the cached contributor set as a collection, fetching it on first use.
		return fetchContributors().toCollection();
	}
	
	public ItemSet<IContributorHandle> fetchContributors() throws TeamRepositoryException {
		if (fContributorHandles == null)
			doFetchContributors();
		return fContributorHandles;
	}
	
	private void doFetchContributors() throws TeamRepositoryException {
		fContributorHandles = new ItemHashSet<IContributorHandle>();
		
		// The unassigned contributor, built from DefaultModel.NULL_CONTRIBUTOR_ITEM_ID, is always
		// in the set, so its data is loaded along with the team members.
		IContributorHandle unassigned = (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID, null);
		fContributorHandles.add(unassigned);
		
		List<IProcessArea> planProcessAreas = fResolveHelper.fetchIncludedTeamMemberAreas();
		for (Iterator iterator = planProcessAreas.iterator(); iterator
				.hasNext();) {
			IProcessArea processArea =  (IProcessArea) iterator.next();
			IContributorHandle[] processMembers = processArea.getMembers();
			// Being a set, it holds a member shared by several areas once, so that member is
			// queried once.
			fContributorHandles.addAll(Arrays.asList(processMembers));
		} 
	}

}
