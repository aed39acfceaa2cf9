/*
 * Gives queries over the team members of snapshots a root model, ROOT, built once over their item
 * type, with the snapshot as its one field.
 */
package com.ibm.team.apt.internal.common.plansnapshot.query;

import com.ibm.team.apt.internal.common.plansnapshot.ProcessItemBaselineMember;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * Query model of the snapshot members of plans' teams.
 */
public interface BaseProcessItemBaselineMemberQueryModel {

	final class ProcessItemBaselineMemberQueryModel extends QueryModel {

		public static final ProcessItemBaselineMemberQueryModel ROOT = new ProcessItemBaselineMemberQueryModel(ProcessItemBaselineMember.ITEM_TYPE);

		private ProcessItemBaselineMemberQueryModel(IItemType type) {
			super(type);
		}

		/**
		 * Unlike the general member model, this returns a plain field model rather than a
		 * reference into the plan snapshot model.
		 */
		public QueryModel snapshot() {
			return field("snapshot"); //$NON-NLS-1$
		}
	}
}
