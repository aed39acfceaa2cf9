/*
 * Serializes a project area: the common process-area fields come from the superclass, then each
 * development line of the fetched project area is added as a serialized reference, in array order.
 * createDTO supplies the ProjectAreaItemDTO that the inherited serialize chain fills.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.ProjectAreaItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ProjectAreaSerializable 
extends ProcessAreaSerializable<IProjectAreaHandle, ProjectAreaItemDTO> 
{

	public ProjectAreaSerializable(IProjectAreaHandle target) {
		super(target);
	}
	
	@Override
	public ProjectAreaItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		ProjectAreaItemDTO result = super.serialize(cx);
		// The area is fetched again here because the superclass keeps its fetched area in a local
		// variable.
		IProjectArea projectArea = (IProjectArea) cx.fetchItem(fTarget);
		IDevelopmentLineHandle[] devLines = projectArea.getDevelopmentLines();
		for (IDevelopmentLineHandle devLine : devLines) {
			result.getDevLines().add(cx.getSerializer().item(devLine, 2));
		}
		return result;
	}

	@Override
	protected ProjectAreaItemDTO createDTO() {
		return RestFactory.eINSTANCE.createProjectAreaItemDTO();
	}

}
