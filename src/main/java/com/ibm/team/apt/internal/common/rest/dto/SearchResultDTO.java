package com.ibm.team.apt.internal.common.rest.dto;

/**
 * The plans a search found.
 */
public interface SearchResultDTO {
}
