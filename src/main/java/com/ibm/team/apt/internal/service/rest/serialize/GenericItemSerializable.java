/*
 * Serializes any item handle using only what the base class produces, with createDTO supplying a
 * plain UI item DTO.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.items.dto.ItemsFactory;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;
import com.ibm.team.repository.common.IItemHandle;

public class GenericItemSerializable extends AbstractItemUIItemSerializable<IItemHandle, UIItemDTO> {

	public GenericItemSerializable(IItemHandle target) {
		super(target);
	}

	@Override
	protected UIItemDTO createDTO() {
		return ItemsFactory.eINSTANCE.createUIItemDTO();
	}
}
