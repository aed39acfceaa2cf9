/*
 * Declares one plan search call, taking SearchParams2 and returning a SearchResultDTO, so that
 * testing code can invoke that search directly.
 */
package com.ibm.team.apt.internal.service.testing;

import com.ibm.team.apt.internal.common.rest.dto.SearchResultDTO;
import com.ibm.team.apt.internal.service.rest.IPlanRestService;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IPlanRestServiceTestAccessor {

	SearchResultDTO doGetPlanSearchResults2(final IPlanRestService.SearchParams2 searchParams) throws TeamRepositoryException;
	
}
