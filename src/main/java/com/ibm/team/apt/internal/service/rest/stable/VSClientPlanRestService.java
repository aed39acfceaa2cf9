/*
 * Serves three requests from the VS client: a paged plan search, the work items of one plan, and a
 * project's estimate settings. The plan search tries a saved search token first and falls back to
 * a full PlanSearcher search. It then turns each returned plan handle into a DTO through a
 * VSClientDTOSerializer created for that request, and adds paging data to the result. The plan
 * item listing builds a PlanResolveHelper, which hands service lookup and the current user to this
 * service. It streams the rows chosen by PlanItemSearchSelector into DTOs and always closes the
 * iterator. The project settings request starts from defaults and replaces them when the project
 * area holds a progress-mode configuration.
 */
package com.ibm.team.apt.internal.service.rest.stable;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.process.EstimateConfiguration;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.PlanItemSearchResultDTO;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.PlanSearchResultDTO;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.ProjectConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.VsclientFactory;
import com.ibm.team.apt.internal.common.rest.vsclient.dto.WorkItemInfoDTO;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.service.rest.IVSClientPlanRestService;
import com.ibm.team.apt.internal.service.rest.PlanSearcher;
import com.ibm.team.apt.internal.service.rest.RestUtils;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.DataRowIterator;
import com.ibm.team.apt.internal.service.tools.ISelector;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.Assert;

/**
 *  Client for communication from the VSClient to the planning engine.
 */
public class VSClientPlanRestService extends AbstractService implements
		IVSClientPlanRestService {
	
	/**
	 * Reads only the item id and the numeric id of each work item row, and can limit rows to a
	 * single owner.
	 */
	private static class PlanItemSearchSelector implements ISelector<SimpleWorkItemInfo> {

		private final UUID fOwner;

		public PlanItemSearchSelector(UUID owner) {
			fOwner = owner;
		}
		
		/**
		 * The order of this selection sets the column indexes read in createWorkItemInfo: index 0
		 * is the item id and index 1 is the numeric id, so changing one without the other mixes up
		 * the values.
		 */
		public void select(IDataQuery query, BaseWorkItemQueryModel.WorkItemQueryModel model) {
			List<ISelectionElement> selection = new ArrayList<ISelectionElement>();
			selection.add(model.itemId());
			selection.add(model.id());
			query.select(selection.toArray(new ISelectionElement[selection.size()]));
		}


		public SimpleWorkItemInfo createWorkItemInfo(IDataRow row) {
			String itemId = row.getString(0);
			int id     = row.getInt(1);
			return new SimpleWorkItemInfo(itemId, id);
		}


		/**
		 * When the owner is null, the predicate is returned unchanged and every plan item matches.
		 * Otherwise an equality test on the owner's item id is ANDed onto it.
		 */
		public IPredicate updatePredicate(IPredicate predicate,
				List<Object> params, BaseWorkItemQueryModel.WorkItemQueryModel model) {
			if (fOwner != null) {
				return predicate._and(model.owner().itemId()._eq(fOwner));	
			}
			return predicate;
		}
		
	}
	
	private final static Log fLog = LogFactory.getLog(VSClientPlanRestService.class.getName());

	/**
	 * Boolean server property that controls whether plan searches are sorted in ascending order. 
	 */
	private static final String CONFIG_PROPERTY_PLAN_SEARCH_ASCENDING_SORT = "ascending.sort";

	/**
	 * Reads the boolean "ascending.sort" server property, which is passed to PlanSearcher as its
	 * sort direction.
	 */
	private boolean getAscendingSortConfigProperty() throws TeamRepositoryException {
		return getBooleanConfigProperty(CONFIG_PROPERTY_PLAN_SEARCH_ASCENDING_SORT);
	}
	
	@Override
	public PlanSearchResultDTO getPlanSearchResults(SearchParams params) throws TeamRepositoryException {
		// Eclipse Assert.isLegal throws IllegalArgumentException, so a request with maxResults
		// above 512, for example 600, fails before any store is created.
		Assert.isLegal(params.maxResults <= 512);
		
		// A fresh session store and serializer are made for each request, so DTO caching only
		// removes duplicates within this one response.
		IPlanningItemStore itemStore = getIterationPlanService().createSessionItemStore();
		VSClientDTOSerializer serializer = new VSClientDTOSerializer(itemStore);

		PlanSearcher searcher = new PlanSearcher(this, itemStore, getAscendingSortConfigProperty());

		IItemQueryPage itemQueryPage = null;
		// search plans with the previously passed in token, if applicable
		if (params.token != null) {
			itemQueryPage = searcher.searchWithToken(params.token, params.startIndex, params.maxResults);
		}

		// A null page means there was no token or the token search found nothing, and in either
		// case a full search runs with the same paging values.
		if (itemQueryPage == null) {
			// only search for plans if we werent't already able to fetch them with the token, or no token was passed in.
			 HashSet<IItemHandle> additionalReferences = new HashSet<IItemHandle>();		
			 itemQueryPage = searcher.search(params.projectAreaId, params.relationshipType, params.relatedItemId, params.keywords, params.currentOnly, params.includeBacklog, params.startIndex, params.maxResults, additionalReferences);
		}
		int flags = 1;
		List<IIterationPlanRecordHandle> planHandles = itemQueryPage.getItemHandles();
		// The serializer caches by handle, so equal handles produce a single DTO. The results list
		// can therefore be shorter than the page and follows the order in which each plan first
		// appears.
		for (IIterationPlanRecordHandle planHandle : planHandles) {
			serializer.serializePlan(planHandle, flags);
		}

		PlanSearchResultDTO result = VsclientFactory.eINSTANCE.createPlanSearchResultDTO();
		// The result index repeats the requested start. totalPlans is the size of the whole
		// result, not of this page, and the returned token lets the client fetch a later page
		// through searchWithToken.
		result.setResultIndex(params.startIndex);
		result.setTotalPlans(itemQueryPage.getResultSize());
		result.setToken(itemQueryPage.getToken().getUuidValue());
		result.getResults().addAll(serializer.getPlanDTOs());
		return result;
	}

	private IIterationPlanService getIterationPlanService() {
		return (IIterationPlanService) getService(IIterationPlanService.class);
	}

	@Override
	public PlanItemSearchResultDTO getPlanItems(
			GetPlanItemsParams params) throws TeamRepositoryException {
		// Only a handle is built from the given id string; the plan is not fetched here.
		IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle) RestUtils.createItemHandle(IIterationPlanRecord.ITEM_TYPE,params.planItemId);
		IPlanningItemStore itemStore = getIterationPlanService().createSessionItemStore();
		PlanResolveHelper resolveHelper = new PlanResolveHelper(planHandle, itemStore);
		// A missing owner parameter becomes null, which turns off the owner filter in the
		// selector.
		UUID ownerId = params.owner != null ? UUID.valueOf(params.owner) : null;
		PlanItemSearchSelector selector = new PlanItemSearchSelector(ownerId);
		DataRowIterator<SimpleWorkItemInfo> iterator = resolveHelper.createWorkItemInfoIterator(selector);
		PlanItemSearchResultDTO result = VsclientFactory.eINSTANCE.createPlanItemSearchResultDTO();
        
		// fill in work items
		List resultingWorkItemDTOs = result.getResults();
		// The finally block closes the iterator even if building a DTO throws partway through the
		// rows.
		try {
			while (iterator.hasNext()) {
				SimpleWorkItemInfo info = iterator.next();
				WorkItemInfoDTO workItemInfoDTO = VsclientFactory.eINSTANCE.createWorkItemInfoDTO();
				workItemInfoDTO.setItemId(info.getItemId());
				workItemInfoDTO.setId(info.getId());
				resultingWorkItemDTOs.add(workItemInfoDTO);
			}
		} finally {
			iterator.close();
		}
		return result;
	}

	
	/**
	 * Non-static so that it can call the enclosing service's getService and
	 * getAuthenticatedContributor for AbstractPlanResolveHelper.
	 */
	private class PlanResolveHelper extends AbstractPlanResolveHelper {

		
		public PlanResolveHelper(IIterationPlanRecordHandle planHandle,
				IPlanningItemStore store) throws TeamRepositoryException {
			super(planHandle, store);
		}

		@Override
		public <T> T getService(Class<T> serviceClass) {
			return (T) VSClientPlanRestService.this.getService(serviceClass);
		}
		@Override
		public IContributorHandle getAuthenticatedContributor() {
			return VSClientPlanRestService.this.getAuthenticatedContributor();
		}
		
	}

	/**
	 * Holds one result row as a string item id and an int id, both final.
	 */
	private static class SimpleWorkItemInfo {
		private final String fItemId;
		private final int fId;
		public SimpleWorkItemInfo(String itemId, int id) {
			fItemId = itemId;
			fId = id;
		}
		public String getItemId() {
			return fItemId;
		}
		public int getId() {
			return fId;
		}
	}

	@Override
	public ProjectConfigurationDTO getProjectConfiguration(GetProjectConfigurationParams params) throws TeamRepositoryException {
		// A null or empty project area id returns null instead of throwing.
		if (params == null || params.projectAreaId == null || params.projectAreaId.length() == 0) {
			/* bad parameters */
			return null;
		}
		IProjectAreaHandle projectAreaHandle = RestUtils.getProjectArea(params.projectAreaId);
		
		// Validation runs before the process store is read.
		getIterationPlanService().validatePlanningConfiguration(projectAreaHandle);
		IPlanningItemStore itemStore = getIterationPlanService().getItemStore();
		IPlanningItemStore.IPlanningProcessStore process = itemStore.getProcessStore(projectAreaHandle, null);
		ProjectConfigurationDTO dto = VsclientFactory.eINSTANCE.createProjectConfigurationDTO();
		// "TimeSpent" and the Mixed format are used only when the project area has no
		// workItemProgressMode configuration; if it has one, both values are replaced from it.
		dto.setProgressMode("TimeSpent");
		dto.setOutputFormat(EstimateOutputFormat.Mixed.toString());
		IProcessConfigurationData data = process.findProcessConfiguration("com.ibm.team.apt.configuration.workItemProgressMode", null);
		if (data != null) {
			EstimateConfiguration config = new EstimateConfiguration(data);
			dto.setProgressMode(config.getProgressMode());
			dto.setOutputFormat(config.getEstimateOutputFormat().toString());
		}
		return dto;
	}

}
