/*
 * Carries one page of a plan search: the plans found, a result index, the total plan count and a
 * token.
 */
package com.ibm.team.apt.internal.common.rest.vsclient.dto;

import java.util.List;

/**
 * A page of plans a search found.
 */
public interface PlanSearchResultDTO {

	int getResultIndex();

	void setResultIndex(int resultIndex);

	int getTotalPlans();

	void setTotalPlans(int totalPlans);

	String getToken();

	void setToken(String token);

	List<PlanDTO> getResults();
}
