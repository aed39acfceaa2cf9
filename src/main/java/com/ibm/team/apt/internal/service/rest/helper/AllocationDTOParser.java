/*
 * Turns one JSON allocation entry into a change for the repository: the constructor parses the
 * text once and rejects anything that is not an object, and the getters read fields from that
 * parsed object on each call. prepareWorkDetail resolves which existing allocation the entry
 * targets, compares all of its values, and hands back either nothing or a filled working copy. The
 * caller must supply the contributor's allocations in both forms, keyed by item id and as a plain
 * list, because matching by id and matching by owner and timeline use different ones.
 */
package com.ibm.team.apt.internal.service.rest.helper;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.apt.internal.service.rest.RestUtils;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.json.JSONObject;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * One entry of the <code>assignments</code> of a resource allocation save: a JSON object with the
 * fields of a TeamAllocationDTO. <code>contributor</code>, <code>processArea</code> and
 * <code>timeLine</code> are UI item handles, <code>assignment</code> the share in percent,
 * <code>startDate</code> and <code>endDate</code> milliseconds since 1970 (or none), and
 * <code>itemId</code> the allocation it changes; without one, it changes the contributor's
 * allocation to the same process area on the same timeline, or makes a new one.
 */
public class AllocationDTOParser {

	/**
	 * Never null once the constructor returns, so no getter has to check it.
	 */
	private final JSONObject fAllocation;

	public AllocationDTOParser(String assignment) {
		// Parsing happens here once. Text that does not parse to an object fails now, not later
		// inside prepareWorkDetail.
		fAllocation = RestUtils.getObject(assignment);
		if (fAllocation == null) {
			throw new IllegalArgumentException("Not a JSON object: " + assignment); //$NON-NLS-1$
		}
	}

	public IContributorHandle getContributor() {
		// The handle is built anew from the stored string on every call, so each call returns a
		// distinct handle object.
		return (IContributorHandle) RestUtils.createItemHandle(RestUtils.getString(fAllocation, "contributor")); //$NON-NLS-1$
	}

	/**
	 * The working copy of the allocation with the entry's values, or null when the allocation
	 * already has them. <code>details</code> are the contributor's allocations by item id,
	 * <code>workDetails</code> the same as a list.
	 */
	public WorkResourceDetails prepareWorkDetail(HashMap<String, IWorkResourceDetails> details, List<?> workDetails) {
		IProcessAreaHandle owner = (IProcessAreaHandle) RestUtils.createItemHandle(RestUtils.getString(fAllocation, "processArea")); //$NON-NLS-1$
		IDevelopmentLineHandle developmentLine = (IDevelopmentLineHandle) RestUtils.createItemHandle(RestUtils.getString(fAllocation, "timeLine")); //$NON-NLS-1$
		// The share is taken as an int. An entry with "assignment" 50 becomes 50 here and is
		// compared against getAssignment() below.
		int assignment = RestUtils.getLong(fAllocation, "assignment").intValue(); //$NON-NLS-1$
		Long start = RestUtils.getLong(fAllocation, "startDate"); //$NON-NLS-1$
		Long end = RestUtils.getLong(fAllocation, "endDate"); //$NON-NLS-1$
		String itemId = RestUtils.getString(fAllocation, "itemId"); //$NON-NLS-1$
		// With an item id, the target comes only from the map. If the id is not in the map,
		// current stays null and the loop below cannot match (it requires itemId == null), so a
		// new allocation is created.
		IWorkResourceDetails current = itemId != null ? details.get(itemId) : null;
		for (Object detail : workDetails) {
			IWorkResourceDetails candidate = (IWorkResourceDetails) detail;
			// Without an item id, the first allocation with the same owner and timeline wins. Once
			// current is set, later candidates are skipped even though the loop keeps running.
			if (current == null && itemId == null && candidate.getOwner().sameItemId(owner) && candidate.getDevelopmentLine().sameItemId(developmentLine)) {
				current = candidate;
			}
		}
		// Every value must match for the entry to count as unchanged. Dates are compared as
		// milliseconds, and Objects.equals treats two missing dates as equal: startDate 1000
		// against a stored Timestamp(1000) matches, and null against a null date matches.
		if (current != null && current.getAssignment() == assignment && current.getOwner().sameItemId(owner) && current.getDevelopmentLine().sameItemId(developmentLine)
				&& Objects.equals(start, millis(current.getStartDate())) && Objects.equals(end, millis(current.getEndDate()))) {
			return null;
		}
		// An existing allocation is edited through its working copy. Otherwise a fresh item of the
		// allocation type is created.
		WorkResourceDetails workingCopy = current != null ? (WorkResourceDetails) current.getWorkingCopy() : (WorkResourceDetails) IWorkResourceDetails.ITEM_TYPE.createItem();
		workingCopy.setContributor(getContributor());
		workingCopy.setOwner(owner);
		workingCopy.setDevelopmentLine(developmentLine);
		workingCopy.setAssignment(assignment);
		// Every allocation written through this path is marked customized, whether it is new or
		// edited.
		workingCopy.setCustomized(true);
		workingCopy.setStartDate(start == null ? null : new Timestamp(start.longValue()));
		workingCopy.setEndDate(end == null ? null : new Timestamp(end.longValue()));
		return workingCopy;
	}

	/**
	 * Converts a stored date to the same Long form the entry uses, keeping null as null so the
	 * comparison above works.
	 */
	private static Long millis(Date date) {
		return date == null ? null : Long.valueOf(date.getTime());
	}
}
