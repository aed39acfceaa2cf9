/*
 * Serializes an iteration plan record into an IterationPlanDTO. After the base fields, it fetches
 * the plan with PROFILE and gets a plan resolver from the context. It then copies the resolver's
 * settings, plus the plan's project area, team area, iteration and plan type. Context options
 * decide the nested-item flag and whether team load is computed, and a license check decides
 * whether the chart page is shown. The icon comes from the plan type through the server label
 * provider.
 */
package com.ibm.team.apt.internal.service.rest.serialize.items;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.rest.helper.PlanProgressSerializer;
import com.ibm.team.apt.internal.service.rest.serialize.AbstractItemUIItemSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializationContext;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URL;

public class IterationPlanSerializable extends AbstractItemUIItemSerializable<IIterationPlanRecordHandle, IterationPlanDTO> {

	public static final String[] PROFILE = {
		IIterationPlanRecord.ITEM_ID_PROPERTY,
		IIterationPlanRecord.OWNER_PROPERTY,
		IIterationPlanRecord.ITERATION_PROPERTY,
	};

	/**
	 * Option keys are read through cx.getOption under IterationPlanDTO.class. The keys read here
	 * default to Boolean.FALSE when unset.
	 */
	public static final Object INCLUDE_TEAM_LOAD = "includeTeamLoad"; //$NON-NLS-1$
	public static final Object INCLUDE_REFERENCED_ITEMS = "includeReferencedItems"; //$NON-NLS-1$
	public static final Object INCLUDE_ADDITIONAL_PROGRESS_INFO = "includeAdditionalProgressInfo"; //$NON-NLS-1$

	public IterationPlanSerializable(IIterationPlanRecordHandle target) {
		super(target);
	}

	@Override
	protected boolean includeItemLocation() {
		// Overrides the base hook to true, so plans ask for their item location.
		return true;
	}

	@Override
	public IterationPlanDTO serialize(WebUISerializationContext cx)
			throws TeamRepositoryException
	{
		final IterationPlanDTO result = super.serialize(cx);
		final IIterationPlanRecord plan = (IIterationPlanRecord) cx.fetchItem(fTarget, PROFILE);
		final AbstractPlanResolveHelper resolver = cx.getPlanResolver(plan);
		// Nested items use flag 1, or 2 when INCLUDE_REFERENCED_ITEMS is true. The same value goes
		// to the project area, team area, iteration and plan type.
		int serializeFlags = 1;
		// The option value is cast to Boolean and unboxed, so a set value must be a Boolean.
		if((Boolean)cx.getOption(IterationPlanDTO.class, INCLUDE_REFERENCED_ITEMS, Boolean.FALSE)) {
			serializeFlags = 2;
		}
		// The project area comes from the resolver, while the team area is the plan's owner.
		result.setProjectArea(cx.getSerializer().item(resolver.getProjectArea(), serializeFlags));
		result.setTeamArea(cx.getSerializer().item(plan.getOwner(), serializeFlags));
		result.setIteration(cx.getSerializer().item(plan.getIteration(), serializeFlags));
		// These plan settings are copied from the resolver as it returns them, with no
		// transformation.
		result.setAlwaysLoadAllExecutionItems(resolver.fetchAlwaysLoadAllExecutionItems());
		result.setDefaultPlanMode(resolver.fetchDefaultPlanMode());
		result.setPlanDashboardUrl(resolver.fetchPlanDashboardUrl());
		result.setRestrictedScope(resolver.fetchRestrictedScope());
		result.setFetchChildrenOnDemand(resolver.isFetchChildrenOnDemand());
		result.setRankingMode(resolver.fetchRankingMode());
		result.setMigrated(resolver.isMigrated());
		result.setPlanType(cx.getSerializer().configuration(resolver.getPlanType(), resolver.getProjectArea(), serializeFlags));
		// Team load is computed by PlanProgressSerializer only when INCLUDE_TEAM_LOAD is true.
		// Otherwise it stays unset.
		if((Boolean)cx.getOption(IterationPlanDTO.class, INCLUDE_TEAM_LOAD, Boolean.FALSE)) {
			result.setTeamLoad(PlanProgressSerializer.getPlanProgress(plan, cx));
		}
		ILicenseService licenseService = cx.getService(ILicenseService.class);
		try {
			// If the report display license is not granted, assertLicense throws
			// LicenseNotGrantedException, and that case hides the chart page. Any other exception
			// from the call leaves the method.
			licenseService.assertLicense("com.ibm.team.reports.service.report.display");
			result.setShowChartPage(true);
		}
		catch(LicenseNotGrantedException e) {
			result.setShowChartPage(false);
		}
		
		return result;
	}

	@Override
	public String[] getProperties() {
		return PROFILE;
	}

	@Override
	protected IterationPlanDTO createDTO()
	{
		return RestFactory.eINSTANCE.createIterationPlanDTO();
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		// The icon is looked up from the plan type through a resolver obtained for the handle,
		// without the fetch that serialize performs.
		final AbstractPlanResolveHelper resolveHelper = cx.getPlanResolver(fTarget);
		return cx.getServerLabelProvider().getImageUrl(resolveHelper.getPlanType());
	}
}
