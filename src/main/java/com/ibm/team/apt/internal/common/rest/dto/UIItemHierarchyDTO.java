/*
 * Adds a getter-only list of NodeDTO entries, each naming its outgoing values, to the UIItemDTO
 * header.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;

import java.util.List;

/**
 * A hierarchy of items, as nodes.
 */
public interface UIItemHierarchyDTO extends UIItemDTO {

	List<NodeDTO> getNodes();
}
