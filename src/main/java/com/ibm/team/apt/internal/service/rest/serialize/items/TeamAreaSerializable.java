/*
 * Serializes a team area into a TeamAreaItemDTO using ProcessAreaSerializable unchanged, including
 * its base property list. It only chooses the DTO type and exposes a type id constant.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.TeamAreaItemDTO;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class TeamAreaSerializable extends ProcessAreaSerializable<ITeamAreaHandle,TeamAreaItemDTO> {
	
	/**
	 * Type identifier derived from the team area item type through SerializeHelper.
	 */
	public static final String TYPE = SerializeHelper.itemTypeId(ITeamArea.ITEM_TYPE);
	
	public TeamAreaSerializable(ITeamAreaHandle target) {
		super(target);
	}
	
	@Override
	public TeamAreaItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		// No team-specific fields are added; the base DTO is returned as is.
		TeamAreaItemDTO result = super.serialize(cx);
		return result;
	}

	
	@Override
	protected TeamAreaItemDTO createDTO() {
		return RestFactory.eINSTANCE.createTeamAreaItemDTO();
	}
}
