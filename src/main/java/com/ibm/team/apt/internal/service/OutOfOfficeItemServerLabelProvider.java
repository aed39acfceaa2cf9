/*
 * A server label provider for contributor absences: the text is the summary of the fully fetched
 * absence item, and no image is offered.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.foundation.service.AbstractServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URL;

public class OutOfOfficeItemServerLabelProvider extends AbstractServerLabelProvider {
	@Override
	public String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService= (IRepositoryItemService) getService(IRepositoryItemService.class);
		IContributorAbsence absence= (IContributorAbsence) repositoryItemService.fetchItem((IContributorAbsenceHandle) element, IRepositoryItemService.COMPLETE);
		return absence.getSummary();
	}

	@Override
	public URL getImageUrl(Object plan) throws TeamRepositoryException {
		return null;
	}
}
