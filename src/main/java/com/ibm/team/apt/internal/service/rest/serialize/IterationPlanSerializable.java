/*
 * Serializes an iteration plan record into a plan DTO with its team area, iteration, plan type,
 * load-all flag and optional team load, plus whether the chart page is shown. A draft plan is
 * supplied as a new full record and used as is, while a stored plan is fetched through the
 * context. isDraftPlan also drives the label, which becomes a default name containing the current
 * time, and the icon, which comes from the service bundle. Options set on the context for
 * IterationPlanDTO control referenced-item detail and team load.
 */
package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.rest.Messages;
import com.ibm.team.apt.internal.service.rest.helper.PlanProgressSerializer;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.internal.ResourceLocation;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class IterationPlanSerializable extends AbstractItemUIItemSerializable<IIterationPlanRecordHandle, IterationPlanDTO> {

	/**
	 * Label hint passed to the server label provider, used only for stored plans.
	 */
	private static final ServerLabelProviderContext TEXT_HINT = new ServerLabelProviderContext(0);
    /**
     * Option key looked up under IterationPlanDTO; when it is true, team load progress is added to
     * the DTO.
     */
    public static final Object INCLUDE_TEAM_LOAD = "includeTeamLoad"; //$NON-NLS-1$
    /**
     * Option key looked up under IterationPlanDTO; when it is true, references are serialized with
     * flags 0 instead of the default 2.
     */
    public static final Object INCLUDE_REFERENCED_ITEMS = "includeReferencedItems"; //$NON-NLS-1$

	public IterationPlanSerializable(IIterationPlanRecordHandle target) {
        super(target);
    }

	@Override
	public IterationPlanDTO serialize(WebUISerializationContext cx) throws TeamRepositoryException {
		IterationPlanDTO result = super.serialize(cx);
		IIterationPlanRecord plan = isDraftPlan() ? (IIterationPlanRecord)fTarget :(IIterationPlanRecord) cx.fetchItem(fTarget);
		// The resolve helper supplies the plan type and the always-load-all-execution-items
		// setting.
		AbstractPlanResolveHelper resolver = cx.getResolveHelper(plan);

		int serializeFlags = 2;
		if((Boolean)cx.getOption(IterationPlanDTO.class, INCLUDE_REFERENCED_ITEMS, Boolean.FALSE)){
		    serializeFlags  = 0;
		}

		result.setTeamArea(cx.getSerializer().item(plan.getOwner(),serializeFlags));
		result.setIteration(cx.getSerializer().item(plan.getIteration(), serializeFlags));
		result.setAlwaysLoadAllExecutionItems(resolver.fetchAlwaysLoadAllExecutionItems());
		result.setPlanType(cx.getSerializer().configuration(resolver.getPlanType(), serializeFlags));

        // Both options default to false when the caller has not set them.
        if ((Boolean) cx.getOption(IterationPlanDTO.class, INCLUDE_TEAM_LOAD, Boolean.FALSE))
            result.setTeamLoad(PlanProgressSerializer.getPlanProgress(plan, cx));

        ILicenseService licenseService = cx.getService(ILicenseService.class);

        // Only a missing license is caught: the chart page is shown when the report display
        // license is granted, and hidden when assertLicense throws LicenseNotGrantedException.
        try {
        	licenseService.assertLicense("com.ibm.team.reports.service.report.display"); //$NON-NLS-1$
        	result.setShowChartPage( true );
        } catch (LicenseNotGrantedException nge) {
        	result.setShowChartPage( false );
        }
		return result;
	}

	@Override
	protected IterationPlanDTO createDTO() {
		return RestFactory.eINSTANCE.createIterationPlanDTO();
	}

	@Override
	protected String getLabel(WebUISerializationContext cx) throws TeamRepositoryException {
		// Stored plans are labelled by the server label provider; a draft falls through to a
		// default name that binds the current time, formatted with the default time format, into a
		// localized message.
		if (!isDraftPlan()) {
			return cx.getServerLabelProvider().getText(TEXT_HINT, fTarget);
		}
		// a draft plan gets a default name
		return NLS.bind(Messages.getServerString("UIItemFactory.NewPlanName"), DateFormat.getTimeInstance().format(new Date()));
	}

	@Override
	protected URL getIconURL(WebUISerializationContext cx) throws TeamRepositoryException {
		if (!isDraftPlan()) {
			return super.getIconURL(cx);
		}

		// Draft plans use a fixed icon from the service bundle, and its bundle-local URL is mapped
		// to a URL under the repository URL.
		Bundle bundle = Platform.getBundle("com.ibm.team.apt.service"); //$NON-NLS-1$
		URL localUrl = FileLocator.find(bundle, new Path("icons/obj16/crt_iteration_plan.gif"), null); //$NON-NLS-1$
		try {
			return ResourceLocation.getRemoteResourceURL(localUrl.toURI(), cx.getRepositoryUrl());
		} catch (MalformedURLException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		} catch (URISyntaxException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		}

		// Reached only after either URL conversion failed and was logged; null means no icon.
		return null;
	}


	/**
	 * A draft is a target that is a full plan record and still a new item; a bare handle or an
	 * existing record is not a draft.
	 */
	private boolean isDraftPlan() {
		if (fTarget instanceof IIterationPlanRecord && ((IIterationPlanRecord) fTarget).isNewItem()) {
			return true;
		}
		return false;
	}

}
