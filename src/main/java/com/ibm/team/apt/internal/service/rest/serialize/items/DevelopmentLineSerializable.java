/*
 * Serializes a development line into a DevelopmentLineDTO. It fetches the line with PROFILE and
 * adds its archived state to the base item fields.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.DevelopmentLineDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public class DevelopmentLineSerializable extends AbstractItemUIItemSerializable<IDevelopmentLineHandle, DevelopmentLineDTO> {

	/**
	 * Resolved once, at class load, by getProcessPropertiesFromIds from IDevelopmentLine.class,
	 * the item id property, and the ids projectArea and iterations. getProperties returns this
	 * array.
	 */
	public static final String[] PROFILE = getProcessPropertiesFromIds(IDevelopmentLine.class, 
			IDevelopmentLine.ITEM_ID_PROPERTY, 
			"projectArea",
			"iterations");  //$NON-NLS-1$

	public DevelopmentLineSerializable(IDevelopmentLineHandle target) {
		super(target);
	}

	@Override
	public DevelopmentLineDTO serialize(final WebUISerializationContext cx) throws TeamRepositoryException {
		final DevelopmentLineDTO result = super.serialize(cx);
		final IDevelopmentLine devLine = (IDevelopmentLine) cx.fetchItem(fTarget, PROFILE);
		// Only the archived flag is added on top of the base fields.
		result.setArchived(devLine.isArchived());
		return result;
	}

	@Override
	protected DevelopmentLineDTO createDTO()
	{
		return RestFactory.eINSTANCE.createDevelopmentLineDTO();
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}
}
