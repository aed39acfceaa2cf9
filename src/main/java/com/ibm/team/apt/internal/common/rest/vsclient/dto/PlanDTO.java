/*
 * Holds a plan's item id, label, owner, iteration item id, web URL and plan type, all as plain
 * string properties, without extending UIItemDTO.
 */
package com.ibm.team.apt.internal.common.rest.vsclient.dto;

/**
 * A plan as the VS client lists it.
 */
public interface PlanDTO {

	String getItemId();

	void setItemId(String itemId);

	String getLabel();

	void setLabel(String label);

	String getOwner();

	void setOwner(String owner);

	String getIterationItemId();

	void setIterationItemId(String iterationItemId);

	String getWebURL();

	void setWebURL(String webURL);

	String getPlanType();

	void setPlanType(String planType);
}
