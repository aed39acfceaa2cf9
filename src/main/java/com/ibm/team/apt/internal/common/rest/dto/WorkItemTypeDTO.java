/*
 * Describes a work item type by two flags, its workflow string and a getter-only list of supported
 * attribute strings.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A work item type.
 */
public interface WorkItemTypeDTO extends UIItemDTO {

	boolean isTopLevel();

	void setTopLevel(boolean topLevel);

	boolean isOslcPlanItem();

	void setOslcPlanItem(boolean oslcPlanItem);

	String getWorkflow();

	void setWorkflow(String workflow);

	List<String> getSupportedAttributes();
}
