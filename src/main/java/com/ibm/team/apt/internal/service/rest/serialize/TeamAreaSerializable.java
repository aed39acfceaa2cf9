/*
 * Serializes a team area: the superclass adds the common process-area fields, then the development
 * line that the process server service resolves for the fetched team area is added as a reference
 * when one exists. TYPE holds the team area item type id, computed once from ITeamArea.ITEM_TYPE.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.TeamAreaItemDTO;
import com.ibm.team.apt.internal.service.rest.helper.SerializeHelper;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.TeamRepositoryException;

public class TeamAreaSerializable extends ProcessAreaSerializable<ITeamAreaHandle, TeamAreaItemDTO> {

	public static final String TYPE = SerializeHelper.itemTypeId(ITeamArea.ITEM_TYPE);

	public TeamAreaSerializable(ITeamAreaHandle target) {
		super(target);
	}
	
	@Override
	public TeamAreaItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		TeamAreaItemDTO result = super.serialize(cx);
		ITeamArea teamArea = (ITeamArea) cx.fetchItem(fTarget);
		// The development line is resolved through the service from the team area rather than
		// being read from the area itself.
		IProcessServerService processService = cx.getService(IProcessServerService.class);
		IDevelopmentLine devLine = processService.getDevelopmentLine(teamArea);
		// With no development line the DTO's devLine stays unset instead of the call failing.
		if (devLine != null) {
			result.setDevLine(cx.getSerializer().item(devLine, 2));
		}
		return result;
	}

	@Override
	protected TeamAreaItemDTO createDTO() {
		return RestFactory.eINSTANCE.createTeamAreaItemDTO();
	}

}
