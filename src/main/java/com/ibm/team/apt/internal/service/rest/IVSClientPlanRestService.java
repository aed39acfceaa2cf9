package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rest.vsclient.dto.PlanItemSearchResultDTO;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.PlanSearchResultDTO;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.ProjectConfigurationDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IVSClientPlanRestService extends ITeamModelledRestService {

	/**
	 * Shares its simple name with IPlanRestService.SearchParams but is a different type, lacking
	 * flags and the include options. If both interfaces are imported, the name must be qualified.
	 */
	public final static class SearchParams implements IParameterWrapper {
		public String projectAreaId;
		/**
		 * empty value treat null as true.
		 */
		public String keywords;
		/**
		 * must be a UUID type compatible with
		 * ApartRelationshipTypeIdentifiers.* type ids
		 * empty value treat null as true.
		 */
		public String relationshipType;
		/**
		 * the item this parameter is relative to. should be
		 * passed in handle format
		 * empty value treat null as true.
		 */
		public String relatedItemId;
		/**
		 * <CODE>true</CODE> if the search parameter applies only to
		 * executed items. <CODE>false</CODE> if the search parameter
		 * applies to all items
		 */
		public boolean currentOnly;
		/**
		 * Paging defaults to startIndex 0 and maxResults Integer.MAX_VALUE, so a caller that sets
		 * neither asks for every result. Adding the two wraps for any startIndex above 0.
		 */
		public boolean includeBacklog;
		/**
		 * the first result caller is interested in (0 Value max)
		 */
		public int startIndex = 0;
		/**
		 * the maximum number of results expected (>0)
		 */
		public int maxResults = Integer.MAX_VALUE;

		/**
		 * token to identify this request interested in getting data that has
		 * changed since last request.
		 */
		public String token;
	}

	/**
	 * Query for work items that matches the parameters
	 * @param keywords the keywords interested in
	 * @param relatedItemId the related item id
	 * @param relationshipType the relationship type
	 * @param currentOnly the current only filter
	 * @param includeBacklog the include backlog filter
	 * @param startIndex the first result caller is interested in (0 Value max)
	 * @param maxResults the maximum number of results expected (>0)
	 * @param token the token reference if attempting to identify what's changed within this
	 * 			interaction series (may be not present in case of first call)
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	PlanSearchResultDTO getPlanSearchResults(SearchParams params) throws TeamRepositoryException;
	
	/**
	 * Not final, unlike the other wrappers in this interface, so it can be subclassed. owner is
	 * sent alongside planItemId.
	 */
	public static class GetPlanItemsParams implements IParameterWrapper{
		public String planItemId;
		public String owner;
	}
	
	/**
	 * Plan Items lookup
	 * @param  planItemId an id of a plan item to lookup
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	PlanItemSearchResultDTO getPlanItems(GetPlanItemsParams params) throws TeamRepositoryException;
	
	/**
	 * Holds only projectAreaId. IPlanRestService.ProjectConfigurationParams also carries _t, flags
	 * and includeBacklogIteration.
	 */
	public final static class GetProjectConfigurationParams implements IParameterWrapper {
		public String projectAreaId;
	}

	/**
	 * request project configuration associated with the scope of the request
	 * @param projectAreaId the project the client is interested in
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ProjectConfigurationDTO getProjectConfiguration(GetProjectConfigurationParams param) throws TeamRepositoryException;
	
}
