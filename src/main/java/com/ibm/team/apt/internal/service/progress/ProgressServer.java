/*
 * Turns IProgressInformation into work-item progress DTOs, with one overload for the RCP
 * DTO_WorkItemProgress and a generic one for any REST ProgressInformationDTO subtype. The
 * three-argument convert reuses the generic one and then adds the item id and descendant ids. Null
 * progress does not throw in any overload.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformation.Unit;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_WorkItemProgress;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.rest.dto.ProgressInformationDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemProgressDTO;

public final class ProgressServer {

	/**
	 * Real-time values are not copied in this overload; with null input the DTO comes back exactly
	 * as the factory created it.
	 */
	public static DTO_WorkItemProgress convert(IProgressInformation from) {
        DTO_WorkItemProgress to = RcpFactory.eINSTANCE.createDTO_WorkItemProgress();
		
		if (from == null)
			return to;
		
		to.setCloseCount(from.getCloseCount());
		to.setOpenCount(from.getOpenCount());
		to.setEstimatedCount(from.getEstimatedCount(Unit.TIME));
		to.setWorkHoursDone(from.getStepsDone(Unit.TIME));
		to.setWorkHoursLeft(from.getStepsLeft(Unit.TIME));
		to.setComplexityUnitsEstimatedCount(from.getEstimatedCount(Unit.COMPLEXITY));
		to.setComplexityUnitsDone(from.getStepsDone(Unit.COMPLEXITY));
		to.setComplexityUnitsLeft(from.getStepsLeft(Unit.COMPLEXITY));
		return to;
	}
	
	public static <T extends ProgressInformationDTO> T convert(IProgressInformation from, T to) {
		// Real time is set to -1 on both branches, so REST work-item progress never carries
		// real-time figures even when the source has them.
		to.setRealTimeLeft(-1L);
		to.setRealTimeDone(-1L);

		if (from != null) {
			to.setOpenCount(from.getOpenCount());
			to.setCloseCount(from.getCloseCount());
			to.setEstimatedCount(from.getEstimatedCount(Unit.TIME));
			to.setWorkHoursDone(from.getStepsDone(Unit.TIME));
			to.setWorkHoursLeft(from.getStepsLeft(Unit.TIME));
			to.setComplexityUnitsEstimatedCount(from.getEstimatedCount(Unit.COMPLEXITY));
			to.setComplexityUnitsDone(from.getStepsDone(Unit.COMPLEXITY));
			to.setComplexityUnitsLeft(from.getStepsLeft(Unit.COMPLEXITY));
		} 
		else {
			// Explicit zeros make a missing progress object read as no work at all rather than
			// relying on the DTO defaults.
			to.setOpenCount(0);
			to.setCloseCount(0);
			to.setWorkHoursLeft(0L);
			to.setWorkHoursDone(0L);
			to.setEstimatedCount(0);
			to.setComplexityUnitsEstimatedCount(0);
			to.setComplexityUnitsDone(0L);
			to.setComplexityUnitsLeft(0L);
		}
		return to;
	}
	
	public static void convert(String itemId, IProgressInformationDetailed from, WorkItemProgressDTO to) {
		// Counts are filled first; descendant ids are then appended to whatever the list already
		// holds, so converting into the same DTO twice duplicates them.
		convert(from, to);
		
		to.setItemId(itemId);
		
		if (from != null) {
			for (String descendantId : from.getDescendantsItemIds()) {
				to.getDescendants().add(descendantId);
			}
		} 
	}
}
