package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rest.dto.AttachedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanTeamLoadResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanEditorResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.SearchResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemsProgressDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.service.testing.IPlanRestServiceTestAccessor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

/**
 * Serves operations on a plan
 */
public interface IPlanRestService extends ITeamModelledRestService, IPlanRestServiceTestAccessor {

	/**
	 * Kept only for the deprecated postGetItems. New callers use ItemsParams2 with postGetItems2,
	 * so a field added here reaches no current operation.
	 */
	@Deprecated
	public final static class ItemsParams implements IParameterWrapper {
		public String projectAreaId;
		public String [] handles;
		public int  flags;
	}

	/**
	 * Input of the deprecated getPlanSearchResults. SearchParams2 repeats these fields and adds
	 * configurationURI, showArchived and _t, so a new search option belongs there.
	 */
	@Deprecated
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
		 * The paging fields below default to startIndex 0 and maxResults Integer.MAX_VALUE, so a
		 * caller that sets neither asks for every result. The include flags default to false, so
		 * team load and referenced items come back only when requested.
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
		 * If true, the result will contain information about the team load
		 */
		public boolean includeTeamLoad = false;

		/**
		 * If true, the result will contain information about the referenced
		 * items relevant to the result.
		 * <p>
		 * The referenced items of the result includes:
		 * <ul>
		 * <li><b>customAttributes</b>:
		 * The custom attributes referenced in the planItem descriptors and
		 * the referenced items of the result for these custom attributes</li>
		 * <li><b>iterations</b>:
		 * The iterations referenced in the current planItem descriptors and
		 * the referenced items of this result</li>
		 * <li><b>items</b>:
		 * The iterations referenced in the current planItem descriptors and
		 * the referenced items of the same result</li>
		 * <li><b>contributors</b>:
		 * The contributors (owners) of the search result items.</li>
		 * </ul>
		 * </p>
		 */
		public boolean includeReferencedItems = false;

		/**
		 * If true, the team load returned will be divided in buckets for additional attributes.
		 * @see ITeamLoad
		 */
		public boolean includeTeamLoadAdditionalInfo = false;

		/**
		 * token to identify this request interested in getting data that has
		 * changed since last request.
		 */
		public String token;
		public int    flags;
	}

	/**
	 * postPutItems pairs json entries by position with h, so keep both arrays the same length.
	 */
	public final static class PutItemsParams implements IParameterWrapper {
		public String [] h;
		public String [] json;
		public String _t;
		public int flags;
	}

	/**
	 * Input of postPutContent. ContentParams, used by getContent, has the same fields without c.
	 */
	public final static class PutContentParams implements IParameterWrapper {
		public String h;
		/**
		 * must provide a json document representing the information
		 */
		public String c;
		public String _t;
		public int flags;
	}

	/**
	 * Used by getContent, the only operation in this interface that returns a plain String rather
	 * than a DTO.
	 */
	public final static class ContentParams implements IParameterWrapper {
		public String h;
		public String _t;
		public int flags;
	}

	/**
	 * Shared by postGetItems2 and postDeleteItems, so a field added here reaches both the read and
	 * the delete operation.
	 */
	public final static class ItemsParams2 implements IParameterWrapper {
		public String [] h;
		public String _t;
		public int  flags;
	}

	/**
	 * Mirrors SearchParams field for field and adds configurationURI, showArchived and _t. A
	 * caller moving off the deprecated search only has to set the new fields.
	 */
	public final static class SearchParams2 implements IParameterWrapper {
		public String projectAreaId;
		/**
		 * empty value treat null as true.
		 */
		public String keywords;
		/**
		 * must be a UUID type compatible with
		 * ApartRelationshipTypeIdentifiers.* type ids
		 * empty value treat null as true
		 */
		public String relationshipType;
		/**
		 * the item this parameter is relative to. should be
		 * passed in handle format
		 * empty value treat null as true.
		 */
		public String relatedItemId;
		/**
		 * the URI of the configuration whose value is to be used for the search
		 * parameters.
		 */
		public String configurationURI;
		/**
		 * <CODE>true</CODE> if the search parameter applies only to
		 * executed items. <CODE>false</CODE> if the search parameter
		 * applies to all items
		 */
		public boolean currentOnly;
		/**
		 * Paging defaults to startIndex 0 and maxResults Integer.MAX_VALUE. Any end index computed
		 * as startIndex + maxResults wraps for a startIndex above 0: 1 + Integer.MAX_VALUE is
		 * Integer.MIN_VALUE.
		 */
		public boolean includeBacklog;
		/**
		 * includes archived items in the searched performed
		 */
		public boolean showArchived;
		/**
		 * the first result caller is interested in (0 Value max)
		 */
		public int startIndex = 0;
		/**
		 * the maximum number of results expected (>0)
		 */
		public int maxResults = Integer.MAX_VALUE;

		/**
		 * If true, the result will contain information about the team load
		 */
		public boolean includeTeamLoad = false;

		/**
		 * If true, the result will contain information about the referenced
		 * items relevant to the result.
		 * <p>
		 * The referenced items of the result includes:
		 * <ul>
		 * <li><b>customAttributes</b>:
		 * The custom attributes referenced in the planItem descriptors and
		 * the referenced items of the result for these custom attributes</li>
		 * <li><b>iterations</b>:
		 * The iterations referenced in the current planItem descriptors and
		 * the referenced items of this result</li>
		 * <li><b>items</b>:
		 * The iterations referenced in the current planItem descriptors and
		 * the referenced items of the same result</li>
		 * <li><b>contributors</b>:
		 * The contributors (owners) of the search result items.</li>
		 * </ul>
		 * </p>
		 */
		public boolean includeReferencedItems = false;

		/**
		 * If true, the team load returned will be divided in buckets for additional attributes.
		 * @see ITeamLoad
		 */
		public boolean includeTeamLoadAdditionalInfo = false;

		/**
		 * token to identify this request interested in getting data that has
		 * changed since last request.
		 */
		public String token;
		public String _t;
		public int    flags;
	}

	/**
	 * Shared by getPlan2, getPlanExtraData, getRootCategory and getDefaultCategory, so a field
	 * added here reaches all four operations.
	 */
	public final static class PlanParams implements IParameterWrapper {
		public String _t;
		public String planId;
		public int flags;
	}

	/**
	 * Has the same fields as PlanConfigParams but is a separate type, so either one can change
	 * without affecting the other operation.
	 */
	public final static class PlanEditorParams implements IParameterWrapper {
		public String _t;
		public String planId;
		public String planModeId;
		public int flags;
	}

	public final static class PlanItemsParams implements IParameterWrapper {
		public String _t;
		public String planId;
		public String planViewId;
		public int flags;
	}

	public final static class PlanItemsWithParentsParams implements IParameterWrapper {
		public String _t;
		public String planId;
		public int flags;
	}

	public final static class ParentItemsParams implements IParameterWrapper {
		public String _t;
		public String planId;
		public String []handles;
		public int flags;
	}

	public final static class PlanConfigParams implements IParameterWrapper {
		public String _t;
		public String planId;
		public String planModeId;
		public int flags;
	}

	public final static class PlanModelParams2 implements IParameterWrapper {
		public String h;
		public String _t;
		public int flags;
	}

	/**
	 * Declared without static or final. Nested types in an interface are implicitly public and
	 * static anyway, but unlike its siblings this one can be subclassed.
	 */
	public class ModifiedPlanParams implements IParameterWrapper {
		public String globalConfiguration;
		public String planHandle;
		public String serializedPlanLinks;
		/**
		 * A primitive boolean defaulting to false, so back-link problems are not ignored unless a
		 * caller sets it.
		 */
		public boolean ignoreBackLinkProblems;
		public int  flags;
	}

	/**
	 * Carries no _t or flags, unlike most wrappers here. includeTeamLoadAdditionalInfo defaults to
	 * false, so the load comes back without attribute buckets unless a caller asks.
	 */
	public final static class TeamLoadParams implements IParameterWrapper {
		public String[] planIds;

		/**
		 * If true, the team load returned will be divided in buckets for additional attributes.
		 * @see ITeamLoad
		 */
		public boolean includeTeamLoadAdditionalInfo = false;
	}

	public final static class WorkItemParams implements IParameterWrapper {
		public String itemId;
	}

	public final static class WorkItemsParams implements IParameterWrapper {
		public String []h;
		public String projectAreaId;
		public String _t;
	}

	public final static class WorkItemProgressByGroupParams implements IParameterWrapper {
		public String []h;
		public String projectAreaId;
		public String planId;
		public String planViewId;
		public String groupElementId;
		public String _t;
	}

	public final static class PlanProgressParams implements IParameterWrapper {
		public String planId;
		public String _t;
	}

	public final static class PlanModesParams implements IParameterWrapper {
		public String _t;
		public String planId;
		public int    flags;
	}
	
	/**
	 * Same as WorkItemAttributeValueSetsParams except that h is an array rather than a single
	 * String.
	 */
	public final static class AttributeValueParams implements IParameterWrapper {
		public String []a;
		public String []h;
		public int    flags;
	}
	
	public final static class WorkItemAttributeValueSetsParams implements IParameterWrapper {
		public String []a;
		public String h;
		public int    flags;
	}
	
	/**
	 * Holds only planId, with no _t or flags. It serves getPlan, which returns a
	 * PlanEditorResultDTO just as getPlanEditorConfiguration does.
	 */
	public final static class PlanLoadParams implements IParameterWrapper {
		public String planId;
	}
	
	/**
	 * Used only by postWikiSource.
	 */
	public final static class AttachedPageSaveParams implements IParameterWrapper {

		public String pageId;
		public String wikiSource;
		public String planId;
		public String pageStateId;
	}
	
	public final static class CALMServiceProviderParams implements IParameterWrapper {
		public String projectAreaId;
		public String planId;
		public int    flags;
	}

	public final static class CALMFilteredReferencesParams implements IParameterWrapper {
		public String projectAreaId;
		public String _t;
		public String f;
		public String t;
		public String [] u;
		public int    flags;
	}

	public final static class StateTransitionParams implements IParameterWrapper {
		public String projectAreaId;
		public String [] handles;
		public int targetStateGroup;
		public int    flags;
	}

	public final static class TimelinesParams implements IParameterWrapper {
		public String projectAreaId;
		public int    flags;
	}

	public final static class TeamAreaPathParams implements IParameterWrapper {
		public String _t;
		public String teamAreaId;
		public int flags;
	}

	public final static class WorkflowsParams implements IParameterWrapper {
		public String projectAreaId;
		public int flags;
	}

	public final static class ContributesToReleaseParams implements IParameterWrapper {
		public String projectAreaId;
		public String []  handles;
		public int    flags;
	}

	/**
	 * Also the input of getProjectExtraData, so includeBacklogIteration and any new field are seen
	 * by both operations.
	 */
	public final static class ProjectConfigurationParams implements IParameterWrapper {
		public String _t;
		public String projectAreaId;
		public int    flags;
		public boolean includeBacklogIteration;
	}

	public final static class ProjectExtraDataParams implements IParameterWrapper {
		public String _t;
		public String projectAreaId;
		public int    flags;
	}
	
	/**
	 * Input of the deprecated getPlanModel only.
	 */
	@Deprecated
	public final static class PlannedWorkItemsParams implements IParameterWrapper {
		public String projectAreaId;
		public String planId;
		public int    flags;
	}

	/**
	 * Get data of specific items
	 * @param projectAreaId the owner project area
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 * @deprecated
	 *   Use {@link #postGetItems2(ItemsParams2)} instead.
	 */
	@Deprecated
	ResultDTO postGetItems(ItemsParams params) throws TeamRepositoryException;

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
	 * @deprecated
	 *   Use {@link getPlanSearchResults2()} instead.
	 */
	@Deprecated
	SearchResultDTO getPlanSearchResults(SearchParams params) throws TeamRepositoryException;

	/**
	 * Query for work items that matches the parameters
	 * @param keywords the keywords interested in
	 * @param relatedItemId the related item id
	 * @param configurationURI the URI of the plan configuration to apply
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
	SearchResultDTO getPlanSearchResults2(SearchParams2 params) throws TeamRepositoryException;

	/**
	 * Query for work items and data that matches the request
	 * @param h the ids of the interested items
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO postGetItems2(ItemsParams2 params) throws TeamRepositoryException;

	/**
	 * Put the json of the respective work items
	 * @param h the ids of the interested items
	 * @param json the json for respective items
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO postPutItems(PutItemsParams params) throws TeamRepositoryException;

	/**
	 * delete items
	 * @param h the ids of the interested items
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO postDeleteItems(ItemsParams2 params) throws TeamRepositoryException;

	/**
	 * find the parents of items given
	 * @param handles the ids of the interested items
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO postGetParentItems(ParentItemsParams params) throws TeamRepositoryException;

	/**
	 * Get the content of handles
	 * @throws TeamRepositoryException any problem with the request
	 */
	String getContent(ContentParams params ) throws TeamRepositoryException;
	
	/**
	 * Save the content for requested handle
	 */
	public abstract ResultDTO postPutContent(PutContentParams params) throws TeamRepositoryException;

	/**
	 * obtain plan data. the plan data does not contain any selection information
	 * @param planId the id the client has about the plan
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getPlan2(PlanParams params) throws TeamRepositoryException;

	/**
	 * retrieves information from the definition of the plan, that is referenced in the plan
	 * @param planId the id the client has about the plan
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getPlanExtraData(PlanParams params) throws TeamRepositoryException;

	/**
	 * obtain current valid root category
	 * @param planId the id the client has about the plan
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getRootCategory(PlanParams params) throws TeamRepositoryException;

	/**
	 * obtain the default category
	 * @param planId the id the client has about the plan
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getDefaultCategory(PlanParams params) throws TeamRepositoryException;

	/**
	 * obtain the plan editor configuration
	 * @param planId the id the client has about the plan
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	PlanEditorResultDTO getPlanEditorConfiguration(PlanEditorParams params) throws TeamRepositoryException;

	/**
	 * obtain plan items data. the plan data contain the metadata of the items
	 * @param planId the id the client has about the plan
	 * @return the item information (work item, iterations, users, etc)
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getPlanItems(PlanItemsParams params) throws TeamRepositoryException;

	/**
	 * gets plan items, and parents it may contain
	 */
	ResultDTO getPlanItemsWithParents(PlanItemsWithParentsParams params) throws TeamRepositoryException;

	/**
	 * obtain plan configuration to be applied to the plan
	 * @param planId the id the client has about the plan
	 * @return the plan configuration
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getPlanConfiguration(PlanConfigParams params) throws TeamRepositoryException;

	/**
	 * obtain plan model.
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	@Deprecated
	ResultDTO getPlanModel2(PlanModelParams2 params) throws TeamRepositoryException;
	
	/**
	 * Post the plan model with changes marked in the changes.
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO postPlanModel(ModifiedPlanParams params) throws TeamRepositoryException;
	
	/**
	 * obtain the team load for a list of plans. the plan team load does not contain any plan item information
	 * <p>
	 * @param planIds the list of plan the client is interested in
	 * @return the list of team load information
	 * @throws TeamRepositoryException any problem with the request
	 */
	public abstract IterationPlanTeamLoadResultDTO getTeamLoad(TeamLoadParams params) throws TeamRepositoryException;	

	/**
	 * obtain the progress information of a work item
	 * @param itemId the bundle item id
	 * @return the progress information
	 * @throws TeamRepositoryException any problem with the request
	 */
	WorkItemProgressDTO getWorkItemProgress(WorkItemParams params) throws TeamRepositoryException;

	/**
	 * obtain the progress information of a set of work items
	 * @param projectAreaId the project the client is interested in
	 * @param h the list of items the client is interested in
	 * @return the list of work items dtos
	 * @throws TeamRepositoryException any problem with the request
	 */
	WorkItemsProgressDTO postGetWorkItemsProgress(WorkItemsParams params) throws TeamRepositoryException;

	/**
	 * obtain the progress information of a set of work items
	 * @param projectAreaId the project of the work items
	 * @param h the list of items the client is interested in
	 * @param planId the plan the items are interested in
	 * @param planViewId the planview expected
	 * @param groupElementId the group criteria if any
	 */
	WorkItemProgressDTO postGetWorkItemsProgressByGroup(WorkItemProgressByGroupParams params) throws TeamRepositoryException;

	/**
	 * obtain the progress information of a plan
	 * @param planId the plan for which the progress information is requested
	 * @throws TeamRepositoryException any problem with the request
	 */
	IterationPlanProgressDTO postGetPlanProgress(PlanProgressParams params) throws TeamRepositoryException;

	/**
	 * obtain the modes supported by the plan
	 * @param planId the plan for which the modes are requested
	 * @return the list of modes and configurations
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getPlanModes(PlanModesParams params) throws TeamRepositoryException;

	/**
	 * obtain the attributes related with some specific plan items
	 * @param h the list of items interested in
	 * @param a the attributes to appear in the results
	 * @return list of workitem attributevalueset DTO
	 * @throws TeamRepositoryException any problem with the request
	 */
	public abstract ResultDTO postGetWorkItemAttributeValues(AttributeValueParams params) throws TeamRepositoryException;
	
	/**
	 * obtain the attributes related with some specific plan items
	 * @param h the item interested in
	 * @param a the attributes to appear in the results
	 * @return list of workitem attributevalueset DTO
	 * @throws TeamRepositoryException any problem with the request
	 */
	public abstract ResultDTO postGetWorkItemAttributeValueSets(WorkItemAttributeValueSetsParams params) throws TeamRepositoryException;
	
	/**
	 * load the plan and return its info
	 * @param planId the plan the client is interested in
	 * @return the plan editor DTO with the plan as root of the tree
	 * @throws TeamRepositoryException any problem with the request
	 */
	public abstract PlanEditorResultDTO getPlan(PlanLoadParams params) throws TeamRepositoryException;
	
	/**
	 * obtain the service providers related with APT-PLAN and APT-MC
	 * @param projectAreaId the project the client is interested in
	 * @return the service providers
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getCALMServiceProviders(CALMServiceProviderParams params) throws TeamRepositoryException;

	/**
	 * filter references from from list to to list
	 * @param projectAreaId the project context of the request
	 * @param f the source repository id
	 * @param t the destination repository id
	 * @param u the list of ids to filter
	 * @throws TeamRepositoryException any problem with the request
	 */
	public abstract ResultDTO postGetCALMFilteredReferences(CALMFilteredReferencesParams params) throws TeamRepositoryException;
	
	/**
	 * obtain the state transition information
	 * @param projectAreaId the project in scope of the information
	 * @param targetStateGroup this is the target state group this request is about
	 * @return the state transition information of a project context given a target state group
	 * @throws TeamRepositoryException any problem with the request
	 */
	public ResultDTO postGetStateTransition(StateTransitionParams params) throws TeamRepositoryException;

	/**
	 * obtain the timelines in a project area,if any
	 * @param projectAreaId the project in scope of the information
	 * @return the timelines in a project area,if any
	 * @throws TeamRepositoryException any problem with the request
	 */
	public ResultDTO postGetTimelines(TimelinesParams params) throws TeamRepositoryException;
	
	/**
	 * obtain the workflows in a project area
	 * @param projectAreaId the project in scope of the information
	 * @return the workflows available in a project area
	 * @throws TeamRepositoryException any problem with the request
	 */
	public ResultDTO postGetWorkflows(WorkflowsParams params) throws TeamRepositoryException;

	/**
	 * Get default team area path of given team area
	 * @param teamAreaId the internal id of the team area
	 * @return the path of the team area and it's parents if any
	 * @throws TeamRepositoryException any problem with the request
	 */
	public ResultDTO getTeamAreaPath(TeamAreaPathParams params) throws TeamRepositoryException; 
	
	/**
	 * retrieve the list of items that contribute to the given list
	 * @param projectAreaId the project in scope of the information
	 * @param handles the list of ids to filter by contribution to the method
	 * @return returns the list of handles that are related by the contribute with
	 * @throws TeamRepositoryException any problem with the request
	 */
	public abstract ResultDTO postGetContributesToRelease(
			ContributesToReleaseParams params) throws TeamRepositoryException;
	
	/**
	 * request project configuration associated with the scope of the request
	 * @param projectAreaId the project the client is interested in
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getProjectConfiguration(ProjectConfigurationParams params) throws TeamRepositoryException;

	/**
	 * request project extra data associated with the scope of the request
	 * @param projectAreaId the project the client is interested in
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	public abstract ResultDTO getProjectExtraData(ProjectConfigurationParams params) throws TeamRepositoryException;

	/**
	 * obtain plan model.
	 * @param projectAreaId the project the client is interested in
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 * @deprecated
	 *   Use {@link getPlanModel2()} instead.
	 */
	@Deprecated
	ResultDTO getPlanModel(PlannedWorkItemsParams params) throws TeamRepositoryException;
	
	/**
	 * Get specific resource containers
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO postResourceAllocations(PostResourceAllocationParams params) throws TeamRepositoryException;

	/**
	 * Get specific resource plans
	 * @param planId the plan interested in
	 * @return the search result
	 * @throws TeamRepositoryException any problem with the request
	 */
	ResultDTO getResourceAllocations(ResourceAllocationParameter params) throws TeamRepositoryException;

	
	/**
	 * Get specific plan resource allocations
	 */
	public final static class PostResourceAllocationParams implements IParameterWrapper {
		public String planId;
		/**
		 * Assignments and both lists of deleted ids for one plan travel together in a single
		 * request to postResourceAllocations.
		 */
		public String[] assignments;
		public String[] deletedAssignmentsIds;
		public String[] deletedContributorsIds;
		public int flags;
		public String _t;
	}
	
	/**
	 * Input of getResourceAllocations. It carries planId without the assignment lists of
	 * PostResourceAllocationParams.
	 */
	public final static class ResourceAllocationParameter implements IParameterWrapper {
		public String planId;
		public int flags;
		public String _t;
	}

	/**
	 * Takes the page save parameters and returns the resulting AttachedPageDTO.
	 */
	AttachedPageDTO postWikiSource(AttachedPageSaveParams params) throws TeamRepositoryException;		
}
