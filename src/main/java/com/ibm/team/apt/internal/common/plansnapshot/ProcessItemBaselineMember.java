/*
 * Declares the team member of a snapshot. Its item type lives in the snapshot namespace, and it
 * carries a team capacity as an int, read and written through the paired accessors.
 */
package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IItemType;

import standin.ItemType;

/**
 * The snapshot member of the plan's team, with the team's capacity.
 */
public interface ProcessItemBaselineMember extends BaselineMember, ProcessItemBaselineMemberHandle {

	IItemType ITEM_TYPE = ItemType.create("ProcessItemBaselineMember", PlansnapshotPackage.NS_URI, ProcessItemBaselineMember.class, ProcessItemBaselineMemberHandle.class); //$NON-NLS-1$

	void setTeamCapacity(int teamCapacity);

	int getTeamCapacity();
}
