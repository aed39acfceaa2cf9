// Stand-in for the process component's team area.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

public interface ITeamArea extends IProcessArea, ITeamAreaHandle {

	IItemType ITEM_TYPE = ItemType.create("TeamArea", "com.ibm.team.process", ITeamArea.class, ITeamAreaHandle.class); //$NON-NLS-1$ //$NON-NLS-2$
}
