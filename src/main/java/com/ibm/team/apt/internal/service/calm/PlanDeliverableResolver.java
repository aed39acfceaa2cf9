/*
 * Finds the deliverables tied to a plan. Given a plan handle and one of the PLE plan link types,
 * it fetches the plan and queries every deliverable whose iteration equals the plan's iteration.
 * Results are read in pages of up to 512 and all handles are collected. An unsupported link type
 * or a plan without an iteration gives an empty list. The work-item overload returns null.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.api.common.PLEConstants;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.model.query.BaseDeliverableQueryModel;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.internal.ple.IDeliverableResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PlanDeliverableResolver extends AbstractService implements IDeliverableResolver {

	private static final Log fgLogger = LogFactory.getLog(PlanDeliverableResolver.class);
	
	/**
	 * The supported list is the fixed PLE plan link types, checked by link type id.
	 */
	private List<String> getSupportedLinkTypes() {
		return Arrays.asList(PLEConstants.PLE_PLAN_LINK_TYPES);
	}
	
	@Override
	public List<IDeliverableHandle> getDeliverables(IItemHandle itemHandle, ILinkType linkType) throws TeamRepositoryException {

		// The debug check avoids building the message string when debug logging is off.
		if (fgLogger.isDebugEnabled()) {
			fgLogger.debug("PlanDeliverableResolver#getDeliverables(IItemHandle, ILinkType): " + itemHandle.getItemType().getNamespaceURI() + "." + itemHandle.getItemType().getName() + " " + itemHandle.getItemId().getUuidValue() + ", " + linkType.getLinkTypeId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		}
		
		String linkTypeId = linkType.getLinkTypeId();
		List<IDeliverableHandle> deliverables = new ArrayList<IDeliverableHandle>();
		if (getSupportedLinkTypes().contains(linkTypeId)) {
			IQueryService queryService = (IQueryService) getService(IQueryService.class);
			IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			// The handle is treated as a plan record and fetched completely to read its iteration.
			IIterationPlanRecord plan = (IIterationPlanRecord) repoService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
			if (plan.getIteration() != null) {
				
				if (fgLogger.isDebugEnabled()) {
					fgLogger.debug("plan: " + plan.getName()); //$NON-NLS-1$
					fgLogger.debug("iteration: " + plan.getIteration().getItemId().getUuidValue()); //$NON-NLS-1$
				}
				
				BaseDeliverableQueryModel.DeliverableQueryModel model = BaseDeliverableQueryModel.DeliverableQueryModel.ROOT;
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
				query.filter(model.iteration()._eq(plan.getIteration()));
				// Reads the first page of up to 512 handles; the loop then fetches further pages
				// by token and next start position until hasNext is false. For example, 1,100
				// matches arrive as 512, 512 and 76.
				IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
				do {
					for (IItemHandle handle : page.handlesAsArray()) {
						// The cast holds because the query runs over the deliverable model.
						deliverables.add((IDeliverableHandle) handle);
					}
					if (page.hasNext()) {
						page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
					} else {
						page = null;
					}
				} while (page != null);
			}
		}

		if (fgLogger.isDebugEnabled()) {
			fgLogger.debug("number of deliverables: " + deliverables.size()); //$NON-NLS-1$
		}
		
		return deliverables;
	}
	
	@Override
	public List<IDeliverableHandle> getDeliverables(IWorkItem workitem, String linkTypeId) throws TeamRepositoryException {
		// Always returns null; only the item-handle overload resolves deliverables.
		return null;
	}	
}
