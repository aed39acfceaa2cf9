/*
 * Serializes a project area into a ProjectAreaItemDTO by relying entirely on
 * ProcessAreaSerializable. It only widens the fetched properties and chooses the DTO type.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.ProjectAreaItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class ProjectAreaSerializable extends ProcessAreaSerializable<IProjectAreaHandle,ProjectAreaItemDTO> {

	/**
	 * Extends the base PROFILE with the development line, team area hierarchy and iteration types.
	 * Because getProperties returns this array, the base fetch loads them too.
	 */
	public static final String[] PROFILE = getProcessPropertiesFromIds(IProjectArea.class,
	 	ProcessAreaSerializable.PROFILE, "projectDevelopmentLine", "teamAreaHierarchy", 
	 	"iterationTypes");
	
	public ProjectAreaSerializable(IProjectAreaHandle target) {
		super(target);
	}
	
	
	@Override
	public ProjectAreaItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		// No project-specific fields are set; the result is the base DTO.
		ProjectAreaItemDTO result = super.serialize(cx);
		return result;
	}


	@Override
	public String[] getProperties() {
		return PROFILE;
	}


	@Override
	protected ProjectAreaItemDTO createDTO() {
		return RestFactory.eINSTANCE.createProjectAreaItemDTO();
	}
}
