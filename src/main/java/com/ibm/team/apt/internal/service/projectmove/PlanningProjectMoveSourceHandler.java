/*
 * Limits the default project move handling to iteration plan records and shared plan modes.
 */
package com.ibm.team.apt.internal.service.projectmove;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlanningProjectMoveSourceHandler extends DefaultProjectMoveSourceHandler {

	/**
	 * Unmodifiable, so callers of getItemTypesToCopy cannot alter this shared list.
	 */
	private static final List<IItemType> ITEM_TYPES= Collections.unmodifiableList(Arrays.asList(
			IIterationPlanRecord.ITEM_TYPE,
			ISharedPlanMode.ITEM_TYPE
		));

	protected List<IItemType> getItemTypesToCopy() throws TeamRepositoryException {
		return ITEM_TYPES;
	}


}
