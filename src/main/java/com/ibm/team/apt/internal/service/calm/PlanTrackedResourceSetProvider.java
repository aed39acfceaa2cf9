/*
 * Exposes iteration plan records as a tracked resource set. getBase builds a paged collection of
 * plan records from the auditable, query, contributor and repository item services.
 * getChangeCategories names the change feed categories that count as plan changes.
 * getChangeResource wraps each such change event as a PlanChangeEventResource. Every service is
 * looked up through getService on each call.
 */
package com.ibm.team.apt.internal.service.calm;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IQueryServer;
import com.ibm.team.workitem.service.internal.oslc.IPagedResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.resources.AuditablesBaseCollection;
import com.ibm.team.workitem.service.internal.oslc.trs.resources.ITrackedResourceSetProvider;

import java.util.Arrays;
import java.util.Collection;

public class PlanTrackedResourceSetProvider extends AbstractService implements ITrackedResourceSetProvider {

	/**
	 * Lists plan records under the "plan" resource type. The same plan record query root is passed
	 * for both query model arguments.
	 */
	public IPagedResource getBase(ResourceContext baseContext, RequestParameters parameters) {
		
		return new AuditablesBaseCollection(baseContext, IIterationPlanRecord.ITEM_TYPE, "plan", parameters, //$NON-NLS-1$
				getAuditableServer(), getQueryServer(), getContributorService(),
				getQueryService(), getRepositoryItemService(), BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT, BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT);
	}

	/**
	 * Only plan modify and plan delete events are tracked; other categories are not mapped to
	 * change resources here.
	 */
	public Collection<String> getChangeCategories() {
		return Arrays.asList("com.ibm.team.apt.feed.planModify", "com.ibm.team.apt.feed.planDelete"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Each change event gets its own resource, built with the repository URL of the current
	 * request.
	 */
	public IResource getChangeResource(IChangeEvent change) {
		return new PlanChangeEventResource(change, getRequestRepositoryURL(), getRepositoryItemService(), getQueryService(), getLicenseService());
	}
	
	/**
	 * These helpers fetch the service on every call and keep no reference to it.
	 */
	private IAuditableServer getAuditableServer() {
		return getService(IAuditableServer.class);
	}
	
	private IQueryServer getQueryServer() {
		return getService(IQueryServer.class);
	}
	
	private IContributorService getContributorService() {
		return getService(IContributorService.class);
	}
	
	private IQueryService getQueryService() {
		return getService(IQueryService.class);
	}
	
	private IRepositoryItemService getRepositoryItemService() {
		return getService(IRepositoryItemService.class);
	}
	
	private ILicenseService getLicenseService() {
		return getService(ILicenseService.class);
	}

}
