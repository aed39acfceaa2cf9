package com.ibm.team.apt.internal.common.rest.resource.dto;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;

/**
 * A contributor's work environment: the items are the contributor's work environment and
 * allocations, the referenced items their DTOs.
 */
public interface WorkEnvironmentDTO extends ResultDTO {
}
