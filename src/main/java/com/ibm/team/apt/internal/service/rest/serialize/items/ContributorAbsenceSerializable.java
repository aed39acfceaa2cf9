/*
 * Serializes a contributor absence into a DTO. After the base item fields, it fetches the absence
 * with PROFILE and serializes its contributor as a nested item. It also converts the start and end
 * dates to timestamps and marks the absence as whole-day.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.internal.common.rest.dto.ContibutorAbsenceDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ContributorAbsenceSerializable extends AbstractItemUIItemSerializable<IContributorAbsenceHandle, ContibutorAbsenceDTO> {

	/**
	 * Properties requested when the absence is fetched. They cover the summary, the contributor
	 * and both dates.
	 */
	public static final String[] PROFILE = { IContributorAbsence.SUMMARY_PROPERTY, IContributorAbsence.CONTRIBUTOR_PROPERTY,
			IContributorAbsence.START_DATE_PROPERTY, IContributorAbsence.END_DATE_PROPERTY };

	public ContributorAbsenceSerializable(IContributorAbsenceHandle target) {
		super(target);
	}

	@Override
	public ContibutorAbsenceDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		ContibutorAbsenceDTO result = super.serialize(cx);

		IContributorAbsence absence = (IContributorAbsence) cx.fetchItem(fTarget, PROFILE);
		// The contributor is serialized through the context's serializer with flag 1.
		result.setContributor(cx.getSerializer().item(absence.getContributor(), 1));
		// Dates.toTimestamp converts the start and end dates into the form the DTO holds.
		result.setStartDate(Dates.toTimestamp(absence.getStartDate()));
		result.setEndDate(Dates.toTimestamp(absence.getEndDate()));
		// Every absence is marked whole-day, whatever times its start and end dates carry.
		result.setIsWholeDay(true);
		
		return result;
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}

	@Override
	protected ContibutorAbsenceDTO createDTO() {
		return RestFactory.eINSTANCE.createContibutorAbsenceDTO();
	}

}
