/*
 * Serializes any item handle with the base item serializer alone, adding no fields, into a plain
 * UIItemDTO created by ItemsFactory.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.items.dto.ItemsFactory;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.repository.common.IItemHandle;

public class GenericItemSerializable extends AbstractItemUIItemSerializable<IItemHandle, UIItemDTO> {

	public GenericItemSerializable(IItemHandle target) {
		super(target);
	}

	@Override
	protected UIItemDTO createDTO()
	{
		return ItemsFactory.eINSTANCE.createUIItemDTO();
	}

}
