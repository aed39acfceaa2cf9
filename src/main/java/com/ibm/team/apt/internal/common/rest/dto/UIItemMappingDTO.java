/*
 * Adds a getter-only list of MappingEntryDTO key-to-values entries to the UIItemDTO header.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A mapping of items to items.
 */
public interface UIItemMappingDTO extends UIItemDTO {

	List<MappingEntryDTO> getMappings();
}
