/*
 * Adds an item id and a getter-only list of descendant strings to the inherited progress figures.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * The progress of a work item and its descendants.
 */
public interface WorkItemProgressDTO extends ProgressInformationDTO {

	String getItemId();

	void setItemId(String itemId);

	List<String> getDescendants();
}
