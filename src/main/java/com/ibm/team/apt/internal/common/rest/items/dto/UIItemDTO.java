/*
 * Declares the string header fields as getter and setter pairs; many DTOs in these packages extend
 * it, so these accessors appear on each of them alongside their own.
 */
package com.ibm.team.apt.internal.common.rest.items.dto;

/**
 * The header every serialized UI item carries: its ids, item type, label, icon and locations.
 */
public interface UIItemDTO {

	String getItemId();

	void setItemId(String itemId);

	String getStateId();

	void setStateId(String stateId);

	String getItemType();

	void setItemType(String itemType);

	String getLabel();

	void setLabel(String label);

	String getIconURL();

	void setIconURL(String iconURL);

	String getItemLocation();

	void setItemLocation(String itemLocation);

	String getNamedLocation();

	void setNamedLocation(String namedLocation);
}
