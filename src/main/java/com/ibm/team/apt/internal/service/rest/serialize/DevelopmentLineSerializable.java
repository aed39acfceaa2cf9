/*
 * Serializes a development line for the web UI. It adds the archived flag to the base class's
 * result, and createDTO supplies the development line DTO type.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.DevelopmentLineDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class DevelopmentLineSerializable extends AbstractItemUIItemSerializable<IDevelopmentLineHandle, DevelopmentLineDTO> {

	public DevelopmentLineSerializable(IDevelopmentLineHandle target) {
		super(target);
	}

	@Override
	public DevelopmentLineDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		DevelopmentLineDTO result= super.serialize(cx);
		
		// The archived flag is read from the full item fetched through the context, not from the
		// handle.
		IDevelopmentLine devLine= cx.fetchItem(fTarget);
		result.setArchived(devLine.isArchived());
		
		return result;
	}

	@Override
	protected DevelopmentLineDTO createDTO() {
		return RestFactory.eINSTANCE.createDevelopmentLineDTO();
	}
	
}
