/*
 * Serves resource planning over REST for one contributor: it reads and writes absences, reads and
 * writes the work location, work days and allocations, and lists the time zones and regions a work
 * location may use. Every contributor-specific operation first resolves the contributor id through
 * fetchContributor, which throws when the id is null, and reads the contributor's data through
 * fetchContributorInfo. Writes go through the repository item service. Allocations are the
 * exception: they are handed to AllocationSaveHandler. JSON strings from the request are turned
 * into JSONObjects by parse, and dates are read by timestamp, so both numbers and digit strings
 * are accepted.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkDayDefinition.WeekDay;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.resource.ContributorWorkEnvironment;
import com.ibm.team.apt.internal.common.resource.WorkDayDefinition;
import com.ibm.team.apt.internal.common.resource.WorkLocationDefinition;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.model.ContributorAbsence;
import com.ibm.team.apt.internal.common.resource.model.ContributorResourceDetails;
import com.ibm.team.apt.internal.common.rest.resource.dto.AbsenceDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.OperationReportDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.RegionDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.ResourceFactory;
import com.ibm.team.apt.internal.common.rest.resource.dto.TimeZoneDTO;
import com.ibm.team.apt.internal.common.rest.resource.dto.WorkEnvironmentDTO;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.service.rest.helper.AllocationDTOParser;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * REST operations of resource planning for one contributor (<code>contributorId</code>, an item id;
 * an unknown one gives ItemNotFoundException): absences, the work environment (work location, work
 * days and allocations), and the time zones and regions a work location may name. Dates are
 * milliseconds since 1970; an absence is given as JSON
 * <code>{"itemId", "summary", "startDate", "endDate"}</code>, a work day as JSON
 * <code>{"weekDay" (1 Sunday to 7 Saturday), "workingTime", "endTime"}</code> (milliseconds; the end
 * after midnight), a region by its id (language, country and variant joined by '_').
 */
public class ResourcePlanningRestService extends AbstractService implements IResourcePlanningRestService {

	/** The absences of the contributor that overlap the times (each may be left out). */
	public AbsenceDTO[] getAbsences(AbsencesParameter params) throws TeamRepositoryException {
		// Each missing time becomes null through timestamp and is passed on as an open bound. A
		// time given as text such as "1500" becomes 1500 ms.
		DTO_ContributorInfo info = fetchContributorInfo(params.contributorId, timestamp(params.startTime), timestamp(params.endTime));
		List<AbsenceDTO> result = new ArrayList<AbsenceDTO>();
		for (IContributorAbsence absence : info.getAbsences()) {
			AbsenceDTO dto = ResourceFactory.eINSTANCE.createAbsenceDTO();
			// The uuid string sent here is the same value postAbsences expects in "itemId" when an
			// absence is changed.
			dto.setItemId(absence.getItemId().getUuidValue());
			dto.setSummary(absence.getSummary());
			dto.setStartDate(Dates.toTimestamp(absence.getStartDate()));
			dto.setEndDate(Dates.toTimestamp(absence.getEndDate()));
			result.add(dto);
		}
		return result.toArray(new AbsenceDTO[result.size()]);
	}

	/** Deletes, adds and changes absences of the contributor, in that order. */
	public void postAbsences(PostAbsencesParameter params) throws TeamRepositoryException {
		IContributorHandle contributor = fetchContributor(params.contributorId);
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// Deletions run before additions and changes. Deleting an id that is also listed as
		// modified therefore makes the later fetch of that id fail.
		for (String itemId : values(params.deletedAbsencesIds)) {
			itemService.deleteItem(RestUtils.createItemHandle(IContributorAbsence.ITEM_TYPE, itemId));
		}
		for (String added : values(params.addedAbsences)) {
			// A fresh item from ITEM_TYPE gets all its fields from the JSON; any "itemId" in an
			// added absence is ignored.
			saveAbsence((ContributorAbsence) IContributorAbsence.ITEM_TYPE.createItem(), parse(added), contributor);
		}
		for (String modified : values(params.modifiedAbsences)) {
			JSONObject absence = parse(modified);
			// The fetched item is only read here; the setters in saveAbsence act on its working
			// copy.
			IContributorAbsence current = (IContributorAbsence) itemService.fetchItem(RestUtils.createItemHandle(IContributorAbsence.ITEM_TYPE, (String) absence.get("itemId")), //$NON-NLS-1$
					IRepositoryItemService.COMPLETE);
			saveAbsence((ContributorAbsence) current.getWorkingCopy(), absence, contributor);
		}
	}

	/**
	 * Every field is overwritten. A missing "summary" or date key sets that field to null, and the
	 * owner becomes the contributor of the request.
	 */
	private void saveAbsence(ContributorAbsence absence, JSONObject values, IContributorHandle contributor) throws TeamRepositoryException {
		absence.setContributor(contributor);
		absence.setSummary((String) values.get("summary")); //$NON-NLS-1$
		absence.setStartDate(timestamp(values.get("startDate"))); //$NON-NLS-1$
		absence.setEndDate(timestamp(values.get("endDate"))); //$NON-NLS-1$
		getService(IRepositoryItemService.class).saveItem(absence);
	}

	/** The contributor's work location and work days, and all of the contributor's allocations. */
	public WorkEnvironmentDTO getWorkEnvironment(WorkEnvironmentParameter params) throws TeamRepositoryException {
		// Null bounds: the info is fetched without a time range.
		DTO_ContributorInfo info = fetchContributorInfo(params.contributorId, null, null);
		ContributorWorkEnvironment environment = new ContributorWorkEnvironment(info.getContributor());
		environment.setWorkLocationDefinition(info.getWorkLocation());
		environment.setWorkDayDefintions(info.getWorkLocation().getWorkDays());
		List<Object> items = new ArrayList<Object>(info.getWorkDetails());
		// The environment is put first so it comes before the allocations passed to the
		// serializer.
		items.add(0, environment);
		WebUISerializer serializer = new WebUISerializer(this, getService(IIterationPlanService.class).createSessionItemStore());
		WorkEnvironmentDTO result = ResourceFactory.eINSTANCE.createWorkEnvironmentDTO();
		result.getItems().addAll(serializer.allocations(items, 2));
		// The count includes the environment entry, so a contributor with 3 allocations gives a
		// count of 4.
		result.setCount(items.size());
		result.getReferencedItems().addAll(serializer.buildDTOs());
		return result;
	}

	/**
	 * Sets the contributor's work location when a time zone, region or work days are given (what is
	 * not given stays as it was), deletes the allocations of the deleted ids and saves the
	 * allocations given (TeamAllocationDTOs of the contributor as JSON, see
	 * {@link AllocationDTOParser} and {@link AllocationSaveHandler}): the report of an
	 * over-allocation, else null.
	 */
	public OperationReportDTO postWorkEnvironment(PostWorkEnvironmentParameter params) throws TeamRepositoryException {
		DTO_ContributorInfo info = fetchContributorInfo(params.contributorId, null, null);
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		// With no time zone, no region and no work days, the stored work location is left
		// untouched.
		if (params.timeZoneId != null || params.regionId != null || !values(params.workDays).isEmpty()) {
			saveWorkLocation(info, params);
		}
		for (String itemId : values(params.deletedAssignmentsIds)) {
			itemService.deleteItem(RestUtils.createItemHandle(IWorkResourceDetails.ITEM_TYPE, itemId));
		}
		// All allocation strings are wrapped in parsers before any of them is saved.
		List<AllocationDTOParser> parsers = new ArrayList<AllocationDTOParser>();
		for (String assignment : values(params.assignments)) {
			parsers.add(new AllocationDTOParser(assignment));
		}
		// The info is fetched again rather than reusing the info from the start of the method.
		// That way the handler sees the work location just saved and no longer sees the
		// allocations just deleted.
		return new AllocationSaveHandler(getService(IResourcePlanningService.class)).saveWorkAssignments(parsers, fetchContributorInfo(params.contributorId, null, null));
	}

	private void saveWorkLocation(DTO_ContributorInfo info, PostWorkEnvironmentParameter params) throws TeamRepositoryException {
		IContributorResourceDetails details = info.getContributorDetails();
		// A contributor without stored details gets a new details item. Otherwise its working copy
		// is changed.
		ContributorResourceDetails workingCopy = (ContributorResourceDetails) (details != null ? details.getWorkingCopy() : IContributorResourceDetails.ITEM_TYPE.createItem());
		WorkLocationDefinition location = new WorkLocationDefinition();
		location.setCustomized(true);
		IWorkLocationDefinition current = info.getWorkLocation();
		location.setTimeZone(params.timeZoneId != null ? params.timeZoneId : current.getTimeZone());
		// The raw offset is the zone's standard offset in milliseconds, without daylight saving.
		// An id that TimeZone does not know resolves to GMT, so the offset becomes 0.
		location.setZoneOffset(TimeZone.getTimeZone(location.getTimeZone()).getRawOffset());
		// The limit of 3 keeps any further underscores in the variant. For example, "en_US" gives
		// language en, country US and an empty variant, and "a_b_c_d" gives variant "c_d".
		String[] region = params.regionId != null ? params.regionId.split("_", 3) : new String[] { current.getLanguage(), current.getCountry(), current.getVariant() }; //$NON-NLS-1$
		location.setLanguage(region[0]);
		location.setCountry(region.length > 1 ? region[1] : ""); //$NON-NLS-1$
		location.setVariant(region.length > 2 ? region[2] : ""); //$NON-NLS-1$
		// Without given work days the current ones are copied. When work days are given, they
		// replace the whole list.
		if (values(params.workDays).isEmpty()) {
			location.getWorkDays().addAll(current.getWorkDays());
		}
		for (String workDay : values(params.workDays)) {
			JSONObject values = parse(workDay);
			WorkDayDefinition day = new WorkDayDefinition();
			// weekDay 1 to 7 maps to indexes 0 to 6 of WeekDay.values(). Any other number throws
			// ArrayIndexOutOfBoundsException, and a value that is not a Long throws
			// ClassCastException.
			day.setDay(WeekDay.values()[((Long) values.get("weekDay")).intValue() - 1]); //$NON-NLS-1$
			day.setWorkingTime(((Long) values.get("workingTime")).longValue()); //$NON-NLS-1$
			day.setEndTime(((Long) values.get("endTime")).longValue()); //$NON-NLS-1$
			location.getWorkDays().add(day);
		}
		workingCopy.setOwner(info.getContributor());
		workingCopy.setWorkLocation(location);
		getService(IRepositoryItemService.class).saveItem(workingCopy);
	}

	/** All time zones, named in the client's language. */
	public TimeZoneDTO[] getTimeZones(TimeZoneParameter params) throws TeamRepositoryException {
		// Only the first of the client's locales is used for the names.
		Locale locale = getClientLocales().nextElement();
		String[] ids = TimeZone.getAvailableIDs();
		// There is one entry per available id, in the order TimeZone returns them.
		TimeZoneDTO[] result = new TimeZoneDTO[ids.length];
		for (int i = 0; i < ids.length; i++) {
			TimeZone timeZone = TimeZone.getTimeZone(ids[i]);
			result[i] = ResourceFactory.eINSTANCE.createTimeZoneDTO();
			result[i].setId(ids[i]);
			result[i].setName(timeZone.getDisplayName(locale));
			// Like the offset stored for a work location, this is the raw offset without daylight
			// saving.
			result[i].setOffset(timeZone.getRawOffset());
		}
		return result;
	}

	/** The regions of all the locales that name a country (and no script), named in the client's language. */
	public RegionDTO[] getRegions(RegionParameter params) throws TeamRepositoryException {
		Locale clientLocale = getClientLocales().nextElement();
		List<RegionDTO> result = new ArrayList<RegionDTO>();
		Locale[] locales = Locale.getAvailableLocales();
		// The sort uses the same string as the region id, so for example "de_AT" comes before
		// "de_CH".
		Arrays.sort(locales, (a, b) -> a.toString().compareTo(b.toString()));
		for (Locale locale : locales) {
			// Locales with a script are skipped because their toString adds a "#" part. Every id
			// sent here therefore splits into language, country and variant the way
			// saveWorkLocation reads it.
			if (!locale.getCountry().isEmpty() && locale.getScript().isEmpty()) {
				RegionDTO region = ResourceFactory.eINSTANCE.createRegionDTO();
				region.setId(locale.toString());
				region.setName(locale.getDisplayName(clientLocale));
				result.add(region);
			}
		}
		return result.toArray(new RegionDTO[result.size()]);
	}

	private IContributorHandle fetchContributor(String contributorId) throws TeamRepositoryException {
		// A null id fails here, before any repository call.
		if (contributorId == null) {
			throw new IllegalArgumentException("No contributor set"); //$NON-NLS-1$
		}
		// The full fetch is done only to prove the contributor exists; only its handle is kept.
		return (IContributorHandle) getService(IRepositoryItemService.class).fetchItem(RestUtils.createItemHandle(IContributor.ITEM_TYPE, contributorId),
				IRepositoryItemService.COMPLETE).getItemHandle();
	}

	private DTO_ContributorInfo fetchContributorInfo(String contributorId, Timestamp startDate, Timestamp endDate) throws TeamRepositoryException {
		// Only one contributor is asked for, so the single element of the result array is taken.
		return getService(IResourcePlanningService.class).fetchContributorInfo2(new IContributorHandle[] { fetchContributor(contributorId) }, startDate, endDate, null, false)[0];
	}

	/** The time of a number or a text of milliseconds, or null. */
	private static Timestamp timestamp(Object millis) {
		// Text that is not a whole number throws NumberFormatException.
		return millis == null ? null : new Timestamp(millis instanceof Number ? ((Number) millis).longValue() : Long.parseLong(millis.toString()));
	}

	private static JSONObject parse(String json) {
		try {
			return JSONObject.parse(new StringReader(json));
		} catch (IOException e) {
			// A JSON error becomes an unchecked IllegalArgumentException, so the callers need no
			// IOException handling.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static List<String> values(String[] values) {
		// A null array gives an empty list, so the loops over optional request arrays simply do
		// nothing.
		return values == null ? Collections.<String> emptyList() : Arrays.asList(values);
	}
}
