/*
 * The result index, total and continuation token are scalar properties, while the page of results
 * and the referenced items are getter-only lists, the latter of untyped objects.
 */
package com.ibm.team.apt.internal.common.rest.dto;

import java.util.List;

/**
 * The plans a search found: one page of them (references to the plans, from the result index on),
 * the number of all plans found, the token that continues the search, and the referenced items.
 */
public interface SearchResultDTO {

	int getResultIndex();

	void setResultIndex(int resultIndex);

	int getTotal();

	void setTotal(int total);

	String getToken();

	void setToken(String token);

	List<String> getResults();

	List<Object> getReferencedItems();
}
