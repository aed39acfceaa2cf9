/*
 * fetchContributorInfo collects, for each contributor, the allocations and absences that overlap a
 * date range, the resource details and a work location; the two public fetch methods differ in the
 * store they read through and in the fallback location they pass. saveWorkDetails groups the given
 * allocations by contributor, validates each group against that contributor's stored data, and
 * saves only after every group has passed.
 */
package com.ibm.team.apt.internal.service.resource;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkDayDefinition.WeekDay;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.resource.WorkDayDefinition;
import com.ibm.team.apt.internal.common.resource.WorkLocationDefinition;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.model.query.BaseContributorAbsenceQueryModel.ContributorAbsenceQueryModel;
import com.ibm.team.apt.internal.common.resource.model.query.BaseWorkResourceDetailsQueryModel.WorkResourceDetailsQueryModel;
import com.ibm.team.apt.internal.common.util.DTOProxy;
import com.ibm.team.apt.internal.common.util.ItemAwareMap;
import com.ibm.team.apt.internal.service.rest.AllocationSaveHandler;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.service.IAuditableServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Resource planning on the stored allocations ({@link IWorkResourceDetails}), absences
 * ({@link IContributorAbsence}) and contributors' resource details: the resource details are read
 * through a {@link ResourcePlanningStore}, one of a compute capacity context for as long as the
 * context runs, else one of the call. A process area keeps no work location of its own: every
 * area has the default one (Monday to Friday, 8 hours ending at 17:00, in the server's region and
 * time zone), which is also the work location of a contributor without resource details.
 */
public class ResourcePlanningService extends AbstractService implements IResourcePlanningService, IResourcePlanningStoreFactory {

	/** The entries the stores of all contexts hold together when they are all cleared. */
	private static final int CLEAR_CACHE_SIZE = 10000;

	/**
	 * One hour in milliseconds; a day's working time and end time both use this unit, the end time
	 * counted from midnight, so 17 * HOUR is 61,200,000 ms, that is 17:00.
	 */
	private static final long HOUR = 60L * 60 * 1000;

	/**
	 * Shared by all calls and keyed by ComputeCapacityContext; getOrCreate is given this service
	 * to build a context's store when there is none yet.
	 */
	private final ResourcePlanningStores fStores = new ResourcePlanningStores(CLEAR_CACHE_SIZE);

	/**
	 * Builds a new store on every call from the process, auditable and item services; cache is
	 * handed to the store unchanged.
	 */
	public ResourcePlanningStore createResourcePlanningStoreFactory(boolean cache) {
		return new ResourcePlanningStore(getService(IProcessServerService.class), getService(IAuditableServer.class), getService(IRepositoryItemService.class), cache);
	}

	public DTO_ContributorInfo[] fetchContributorInfo2(IContributorHandle[] contributors, Timestamp startDate, Timestamp endDate, ComputeCapacityContext context, boolean useCache)
			throws TeamRepositoryException {
		// With a context, its store is reused and useCache is ignored; without one, a new store is
		// built with useCache.
		ResourcePlanningStore store = context != null ? fStores.getOrCreate(context, this) : createResourcePlanningStoreFactory(useCache);
		// The fallback is always the default location here.
		return fetchContributorInfo(contributors, startDate, endDate, store, findWorkLocation(null));
	}

	public DTO_ContributorInfo[] fetchContributorInfo3(IContributorHandle[] contributors, Timestamp startDate, Timestamp endDate, IProjectAreaHandle projectArea,
			IProcessAreaHandle owner, boolean useCache) throws TeamRepositoryException {
		// Fetches the owner area when one is given, else the project area; it is fetched complete
		// and passed to findWorkLocation, which does not read it.
		IProcessArea area = (IProcessArea) getService(IRepositoryItemService.class).fetchItem(owner != null ? owner : projectArea, IRepositoryItemService.COMPLETE);
		return fetchContributorInfo(contributors, startDate, endDate, createResourcePlanningStoreFactory(useCache), findWorkLocation(area));
	}

	/** The default work location, whatever the area. */
	public IWorkLocationDefinition findWorkLocation(IProcessArea processArea) {
		// A new definition on each call, built from the JVM's default locale and time zone.
		WorkLocationDefinition location = new WorkLocationDefinition();
		location.setCountry(Locale.getDefault().getCountry());
		location.setLanguage(Locale.getDefault().getLanguage());
		location.setTimeZone(TimeZone.getDefault().getID());
		// The raw offset leaves out daylight saving time: a zone one hour ahead of UTC gives
		// 3,600,000 ms in summer too.
		location.setZoneOffset(TimeZone.getDefault().getRawOffset());
		for (WeekDay weekDay : new WeekDay[] { WeekDay.MONDAY, WeekDay.TUESDAY, WeekDay.WEDNESDAY, WeekDay.THURSDAY, WeekDay.FRIDAY }) {
			WorkDayDefinition day = new WorkDayDefinition();
			day.setDay(weekDay);
			day.setWorkingTime(8 * HOUR);
			day.setEndTime(17 * HOUR);
			location.getWorkDays().add(day);
		}
		return location;
	}

	/**
	 * Saves the allocations after checking, for each contributor, that they and the contributor's
	 * other allocations add up to no more than 100% on any day
	 * ({@link AllocationSaveHandler#validateForOverAllocation}); nothing is saved when a
	 * contributor is over-allocated.
	 */
	public IWorkResourceDetails[] saveWorkDetails(IWorkResourceDetails[] workDetails) throws TeamRepositoryException {
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// Grouped by the contributor's item id, so different handles of one contributor share a
		// group; the LinkedHashMap keeps contributors in the order of their first allocation,
		// which is the order they are validated in.
		Map<UUID, List<IWorkResourceDetails>> byContributor = new LinkedHashMap<UUID, List<IWorkResourceDetails>>();
		for (IWorkResourceDetails detail : workDetails) {
			byContributor.computeIfAbsent(detail.getContributor().getItemId(), id -> new ArrayList<IWorkResourceDetails>()).add(detail);
		}
		for (List<IWorkResourceDetails> details : byContributor.values()) {
			// Open dates and a new store built with cache false, so every stored allocation and
			// absence of the contributor counts, whatever its dates; [0] is the single contributor
			// asked for.
			DTO_ContributorInfo info = fetchContributorInfo2(new IContributorHandle[] { details.get(0).getContributor() }, null, null, null, false)[0];
			// Every group is validated before the save loop starts, so an exception here leaves
			// all of the allocations unsaved.
			AllocationSaveHandler.validateForOverAllocation(details.toArray(new IWorkResourceDetails[details.size()]), info, itemService);
		}
		IWorkResourceDetails[] saved = new IWorkResourceDetails[workDetails.length];
		// Saves in input order; each result sits at the index of its input and is what saveItem
		// returned.
		for (int i = 0; i < workDetails.length; i++) {
			saved[i] = (IWorkResourceDetails) itemService.saveItem(workDetails[i]);
		}
		return saved;
	}

	/**
	 * The information of each contributor: the allocations and absences that overlap the dates (an
	 * open date overlaps all), the resource details, and the work location of the details, else
	 * the given one.
	 */
	private DTO_ContributorInfo[] fetchContributorInfo(IContributorHandle[] contributors, Date startDate, Date endDate, ResourcePlanningStore store,
			IWorkLocationDefinition location) throws TeamRepositoryException {
		// Each query takes all contributors at once and the loop below splits the results, so
		// there are two queries however many contributors are asked for, and each list is scanned
		// once per contributor.
		ItemAwareMap<IContributorHandle, IContributorResourceDetails> details = store.getResourceDetails(contributors);
		List<IAuditable> allocations = query(WorkResourceDetailsQueryModel.ROOT, WorkResourceDetailsQueryModel.ROOT.contributor().itemId()._inLargeList(ResourcePlanningServiceUtil.asInListValueSource(contributors)));
		List<IAuditable> absences = query(ContributorAbsenceQueryModel.ROOT, ContributorAbsenceQueryModel.ROOT.contributor().itemId()._inLargeList(ResourcePlanningServiceUtil.asInListValueSource(contributors)));
		DTO_ContributorInfo[] result = new DTO_ContributorInfo[contributors.length];
		for (int i = 0; i < contributors.length; i++) {
			DTO_ContributorInfo info = DTOProxy.create(DTO_ContributorInfo.class);
			info.setContributor(contributors[i]);
			for (IAuditable item : allocations) {
				IWorkResourceDetails allocation = (IWorkResourceDetails) item;
				if (contributors[i].sameItemId(allocation.getContributor()) && overlaps(allocation.getStartDate(), allocation.getEndDate(), startDate, endDate)) {
					info.getWorkDetails().add(allocation);
				}
			}
			for (IAuditable item : absences) {
				IContributorAbsence absence = (IContributorAbsence) item;
				if (contributors[i].sameItemId(absence.getContributor()) && overlaps(absence.getStartDate(), absence.getEndDate(), startDate, endDate)) {
					info.getAbsences().add(absence);
				}
			}
			IContributorResourceDetails contributorDetails = details.get(contributors[i]);
			info.setContributorDetails(contributorDetails);
			// The contributor's own location is used only when details exist and hold one; no
			// details, or details without a location, give the passed location.
			info.setWorkLocation(contributorDetails != null && contributorDetails.getWorkLocation() != null ? contributorDetails.getWorkLocation() : location);
			result[i] = info;
		}
		return result;
	}

	private static boolean overlaps(Date start, Date end, Date rangeStart, Date rangeEnd) {
		// Both ends count and a null on either side is open: an allocation from day 1 to day 5 and
		// a range from day 5 to day 9 overlap, since the start is not after day 9 and the end is
		// not before day 5.
		return (start == null || rangeEnd == null || !start.after(rangeEnd)) && (end == null || rangeStart == null || !end.before(rangeStart));
	}

	/** The items the query of the model finds, complete. */
	private List<IAuditable> query(IItemQueryModel model, IPredicate filter) throws TeamRepositoryException {
		IAuditableServer auditableServer = getService(IAuditableServer.class);
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		query.filter(filter);
		List<IAuditable> result = new ArrayList<IAuditable>();
		QueryIterator<IAuditableHandle> handles = auditableServer.getItemQueryIterator(query, null, null, null);
		try {
			// Each handle is resolved with a fetch of its own, so the cost grows with the number
			// of items found.
			while (handles.hasNext(null)) {
				result.add(auditableServer.resolveAuditable(handles.next(null), null, null));
			}
		} finally {
			// Closes the iterator even when resolving a handle fails.
			handles.close();
		}
		return result;
	}
}
