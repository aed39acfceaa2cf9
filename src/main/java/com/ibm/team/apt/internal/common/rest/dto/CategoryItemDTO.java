/*
 * A UI item for a category, with its id as a string and flags for archived and unassigned.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A category.
 */
public interface CategoryItemDTO extends UIItemDTO {

	String getCategoryId();

	void setCategoryId(String categoryId);

	boolean isArchived();

	void setArchived(boolean archived);

	boolean isUnassigned();

	void setUnassigned(boolean unassigned);
}
