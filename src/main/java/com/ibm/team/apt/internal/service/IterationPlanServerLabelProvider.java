/*
 * Supplies display text and an icon URL for iteration plans on the server. The text comes from a
 * fully fetched plan, with the iteration label appended when the context's text hint is 2. The
 * icon comes from the plan type that the owner's process defines for the plan.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.foundation.service.AbstractServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

public class IterationPlanServerLabelProvider extends AbstractServerLabelProvider {
	@Override
	public String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService= (IRepositoryItemService) getService(IRepositoryItemService.class);
		IIterationPlanRecord iterationPlan= (IIterationPlanRecord) repositoryItemService.fetchItem((IIterationPlanRecordHandle) element, IRepositoryItemService.COMPLETE);
		switch (context.getTextHint()) {
		// Hint 2 costs a second fetch, of the iteration, so that its label can be the second
		// message argument after the plan name.
		case 2: // include the iteration label in the plan name
			IIteration iteration= (IIteration) repositoryItemService.fetchItem(iterationPlan.getIteration(), IRepositoryItemService.COMPLETE);
			return NLS.bind(Messages.getClientString("APTServicePlugin.PlanNameWithIterationSuffix"), iterationPlan.getName(), new Object[] { iteration.getLabel() } ); //$NON-NLS-1$
		default:
			return iterationPlan.getName();
		}
	}
	
	@Override
	public URL getImageUrl(Object plan) throws TeamRepositoryException {
		IPlanType planType= null;
		if (plan instanceof IPlanType) {
			planType= (IPlanType) plan;
		} else if (plan instanceof IIterationPlanRecord) {
			IIterationPlanRecord iterationPlan= (IIterationPlanRecord) plan;
			// The plan type is looked up by the record's plan type value, within the process that
			// governs the plan's owner.
			planType= ((IIterationPlanService) getService(IIterationPlanService.class)).findPlanType(((IAuditableServer) getService(IAuditableServer.class)).getProcess(iterationPlan.getOwner(), null), iterationPlan.getPlanType(), null);
		} else if (plan instanceof IIterationPlanRecordHandle) {
			IRepositoryItemService repositoryItemService= (IRepositoryItemService) getService(IRepositoryItemService.class);
			IIterationPlanRecord iterationPlan= (IIterationPlanRecord) repositoryItemService.fetchItem((IIterationPlanRecordHandle) plan, IRepositoryItemService.COMPLETE);
			planType= ((IIterationPlanService) getService(IIterationPlanService.class)).findPlanType(((IAuditableServer) getService(IAuditableServer.class)).getProcess(iterationPlan.getOwner(), null), iterationPlan.getPlanType(), null);
		}
		if (planType == null) {
			return null;
		}
		// A plan type without an icon URI has no image.
		URI uri= planType.getIconURI();
		if (uri == null) {
			return null;
		}
		try {
			return uri.toURL();
		} catch (MalformedURLException e) {
			APTServicePlugin.getDefault().log(e.getMessage(), e);
		}
		return null;
	}
}
