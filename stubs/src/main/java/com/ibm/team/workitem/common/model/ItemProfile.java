// Stand-in for the work item component's item profiles: the properties to fetch of an item type.
package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.ITeamArea;

public final class ItemProfile<T> {

	public static final ItemProfile<ITeamArea> TEAM_AREA_DEFAULT = new ItemProfile<ITeamArea>();

	private ItemProfile() {
	}
}
