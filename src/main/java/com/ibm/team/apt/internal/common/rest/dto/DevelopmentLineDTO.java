/*
 * A UI item for a timeline that adds only an archived flag.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

/**
 * A timeline.
 */
public interface DevelopmentLineDTO extends UIItemDTO {

	boolean isArchived();

	void setArchived(boolean archived);
}
