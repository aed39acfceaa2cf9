// Stand-in for the process component's project area: its process specification, timelines, iteration types and team areas.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

import standin.ItemType;
import standin.TeamAreaHierarchy;

public interface IProjectArea extends IProcessArea, IProjectAreaHandle {

	IItemType ITEM_TYPE = ItemType.create("ProjectArea", "com.ibm.team.process", IProjectArea.class, IProjectAreaHandle.class); //$NON-NLS-1$ //$NON-NLS-2$

	IDevelopmentLineHandle[] getDevelopmentLines();

	IIterationTypeHandle[] getIterationTypes();

	boolean isInitialized();

	/** A project area is its own project area. */
	@Override
	default IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) getItemHandle();
	}

	/** The hierarchy of the project area's team areas, made from their parent properties. */
	default ITeamAreaHierarchy getTeamAreaHierarchy() {
		return TeamAreaHierarchy.of(this);
	}

	default ITeamAreaHierarchy getTeamAreaHierarchySnapshot() {
		return getTeamAreaHierarchy();
	}
}
