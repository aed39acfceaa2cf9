/*
 * Carries a work item's item id string and its integer number.
 */
package com.ibm.team.apt.internal.common.rest.vsclient.dto;

/**
 * A work item: item id and number.
 */
public interface WorkItemInfoDTO {

	String getItemId();

	void setItemId(String itemId);

	int getId();

	void setId(int id);
}
