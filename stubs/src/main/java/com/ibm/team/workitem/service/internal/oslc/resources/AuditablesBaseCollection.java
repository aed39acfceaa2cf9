// Stand-in for the work item component's OSLC base of a tracked resource set: the resources of all items that a query model matches.
package com.ibm.team.workitem.service.internal.oslc.resources;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.workitem.service.internal.oslc.IPagedResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The members are the resources of the type for the items of the query model, ordered by item
 * id, read a page of 512 at a time. The other services are not needed in memory.
 */
public class AuditablesBaseCollection implements IPagedResource {

	private static final int PAGE_SIZE = 512;

	private final ResourceContext fContext;
	private final String fType;
	private final IQueryService fQueryService;
	private final IItemQueryModel fQueryModel;
	private final IDynamicItemQueryModel fOrderModel;

	public AuditablesBaseCollection(ResourceContext context, IItemType itemType, String type, RequestParameters parameters, IAuditableServer auditableServer,
			IQueryServer queryServer, IContributorService contributorService, IQueryService queryService, IRepositoryItemService itemService,
			IItemQueryModel queryModel, IDynamicItemQueryModel orderModel) {
		fContext = context;
		fType = type;
		fQueryService = queryService;
		fQueryModel = queryModel;
		fOrderModel = orderModel;
	}

	public List<IResource> getMembers() throws TeamRepositoryException {
		List<IResource> members = new ArrayList<IResource>();
		IItemQuery query = IItemQuery.FACTORY.newInstance(fQueryModel);
		query.orderByAsc(fOrderModel.getField("itemId")); //$NON-NLS-1$
		IItemQueryPage page = fQueryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, PAGE_SIZE);
		while (page != null) {
			for (Object handle : page.getItemHandles()) {
				IResource member = ResourceHandlerRegistry.getInstance().getResource(fType, (IItemHandle) handle);
				if (member != null) {
					members.add(member);
				}
			}
			page = page.hasNext() ? (IItemQueryPage) fQueryService.fetchPage(page.getToken(), page.getNextStartPosition(), PAGE_SIZE) : null;
		}
		return members;
	}

	public ResourceContext getContext() {
		return fContext;
	}
}
