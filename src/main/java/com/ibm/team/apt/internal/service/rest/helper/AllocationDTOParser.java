package com.ibm.team.apt.internal.service.rest.helper;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * One entry of the allocations to save, for a contributor: JSON <code>{"itemId"</code> (of the
 * allocation to change; none for a new one)<code>, "processArea", "timeLine"</code> (item ids of
 * the team area and the timeline)<code>, "assignment"</code> (percent)<code>, "startDate",
 * "endDate"}</code> (milliseconds since 1970, or null).
 */
public class AllocationDTOParser {

	private final JSONObject fValues;
	private final IContributorHandle fContributor;

	public AllocationDTOParser(String json, IContributorHandle contributor) {
		try {
			fValues = JSONObject.parse(new StringReader(json));
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		fContributor = contributor;
	}

	/**
	 * A working copy of the allocation of the entry's item id among the details (the contributor's
	 * allocations by item id) with the entry's values, or null when they change nothing; a new
	 * allocation of the contributor when the entry has no item id.
	 */
	public WorkResourceDetails prepareWorkDetail(HashMap<String, IWorkResourceDetails> details, List<?> workDetails) {
		IProcessAreaHandle owner = (IProcessAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf((String) fValues.get("processArea")), null); //$NON-NLS-1$
		IDevelopmentLineHandle line = (IDevelopmentLineHandle) IDevelopmentLine.ITEM_TYPE.createItemHandle(UUID.valueOf((String) fValues.get("timeLine")), null); //$NON-NLS-1$
		int assignment = ((Number) fValues.get("assignment")).intValue(); //$NON-NLS-1$
		Timestamp start = date(fValues.get("startDate")); //$NON-NLS-1$
		Timestamp end = date(fValues.get("endDate")); //$NON-NLS-1$
		String itemId = (String) fValues.get("itemId"); //$NON-NLS-1$
		WorkResourceDetails workingCopy;
		if (itemId == null) {
			workingCopy = (WorkResourceDetails) IWorkResourceDetails.ITEM_TYPE.createItem();
			workingCopy.setContributor(fContributor);
			workingCopy.setCustomized(true);
		} else {
			IWorkResourceDetails current = details.get(itemId);
			if (current == null) {
				throw new IllegalArgumentException("No allocation " + itemId); //$NON-NLS-1$
			}
			if (owner.sameItemId(current.getOwner()) && line.sameItemId(current.getDevelopmentLine()) && assignment == current.getAssignment()
					&& Objects.equals(start, date(current.getStartDate())) && Objects.equals(end, date(current.getEndDate()))) {
				return null;
			}
			workingCopy = (WorkResourceDetails) current.getWorkingCopy();
		}
		workingCopy.setOwner(owner);
		workingCopy.setDevelopmentLine(line);
		workingCopy.setAssignment(assignment);
		workingCopy.setStartDate(start);
		workingCopy.setEndDate(end);
		return workingCopy;
	}

	private static Timestamp date(Object value) {
		return value == null ? null : new Timestamp(value instanceof Date ? ((Date) value).getTime() : ((Number) value).longValue());
	}
}
