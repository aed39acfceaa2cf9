/*
 * Adds a getter-only list of item strings to the UIItemDTO header.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A collection of items.
 */
public interface UIItemCollectionDTO extends UIItemDTO {

	List<String> getItems();
}
