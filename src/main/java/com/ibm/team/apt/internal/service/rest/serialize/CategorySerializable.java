/*
 * Serializes a work item category for the web UI. createDTO supplies the category DTO type, and
 * serialize extends the base class's result with the category's archived and unassigned flags.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

public class CategorySerializable extends AbstractItemUIItemSerializable<ICategoryHandle, CategoryItemDTO> {

	public CategorySerializable(ICategoryHandle target) {
		super(target);
	}

	@Override
	public CategoryItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		CategoryItemDTO result= super.serialize(cx);
		
		// Both flags are read from the full item fetched through the context, not from the handle.
		ICategory category= cx.fetchItem(fTarget);
		
		result.setArchived(category.isArchived());
		result.setUnassigned(category.isUnassigned());
		
		return result;
	}

	@Override
	protected CategoryItemDTO createDTO() {
		return RestFactory.eINSTANCE.createCategoryItemDTO();
	}

}
