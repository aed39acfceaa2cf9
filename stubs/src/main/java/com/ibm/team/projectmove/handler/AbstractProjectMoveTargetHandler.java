// Stand-in for the project move's target handler: a component's last word on each item state before the target saves it.
package com.ibm.team.projectmove.handler;

import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;

import java.io.InputStream;

public abstract class AbstractProjectMoveTargetHandler extends AbstractService {

	/**
	 * The state to save in the target; the additional content is what the source handler sent
	 * with it (null when it sent nothing). The stand-in commits each save at once, whatever
	 * <code>mayCommit</code> says.
	 */
	public IItem preSaveItemInTarget(IItem item, boolean current, InputStream additionalContent, boolean[] mayCommit, ItemCopyStatus itemCopyStatus) throws TeamRepositoryException {
		return item;
	}

	protected IProjectMoveHelperService getProjectMoveHelperService() {
		return getService(IProjectMoveHelperService.class);
	}
}
