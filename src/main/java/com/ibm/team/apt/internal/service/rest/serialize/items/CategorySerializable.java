/*
 * Serializes a work item category into a CategoryItemDTO. It adds the archived and unassigned
 * flags and the category id to what the base item serializer writes. The category is fetched
 * through the context with the PROFILE properties, which getProperties also reports.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;

public class CategorySerializable  extends AbstractItemUIItemSerializable<ICategoryHandle, CategoryItemDTO>
{

	/**
	 * Properties requested when the category is fetched. getProperties returns this same array.
	 */
	public static final String[] PROFILE = {
		ICategory.NAME_PROPERTY,
		ICategory.ITEM_ID_PROPERTY,
		ICategory.CATEGORY_ID,
		ICategory.ARCHIVED_PROPERTY,
	};
	public CategorySerializable(ICategoryHandle target) {
		super(target);
	}

	@Override
	public CategoryItemDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		CategoryItemDTO result = super.serialize(cx);
		ICategory category = (ICategory)cx.fetchItem(fTarget, PROFILE);
		result.setArchived(category.isArchived());
		result.setUnassigned(category.isUnassigned());
		// The category id is sent in its internal string representation.
		result.setCategoryId(category.getCategoryId().getInternalRepresentation());
		return result;
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}

	@Override
	protected CategoryItemDTO createDTO()
	{
		return RestFactory.eINSTANCE.createCategoryItemDTO();
	}

}
