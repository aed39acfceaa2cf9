// Stand-in for the work item component's default model: the contributor that stands for "unassigned".
package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.repository.common.UUID;

public final class DefaultModel {

	/** The item id of the contributor that owns unassigned work. */
	public static final UUID NULL_CONTRIBUTOR_ITEM_ID = UUID.valueOf("_unassignedContributor0"); //$NON-NLS-1$

	private DefaultModel() {
	}
}
