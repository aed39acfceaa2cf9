/*
 * Serializes a contributor absence for the web UI. The base class's result gets the contributor as
 * a serializer item value, plus the start and end dates converted to timestamps.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.internal.common.rest.dto.ContibutorAbsenceDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ContributorAbsenceSerializable extends AbstractItemUIItemSerializable<IContributorAbsenceHandle, ContibutorAbsenceDTO> {

	public ContributorAbsenceSerializable(IContributorAbsenceHandle target) {
		super(target);
	}

	@Override
	public ContibutorAbsenceDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		ContibutorAbsenceDTO result= super.serialize(cx);
		IContributorAbsence absence= cx.fetchItem(fTarget);
		
		// The second argument of 2 matches the value the other serializers here use for item
		// references.
		result.setContributor(cx.getSerializer().item(absence.getContributor(), 2));
		result.setStartDate(Dates.toTimestamp(absence.getStartDate()));
		result.setEndDate(Dates.toTimestamp(absence.getEndDate()));
		// The absence is always reported as whole-day; no such flag is read from the absence
		// itself.
		result.setIsWholeDay(true);
		
		return result;
	}
	
	@Override
	protected ContibutorAbsenceDTO createDTO() {
		return RestFactory.eINSTANCE.createContibutorAbsenceDTO();
	}

}
