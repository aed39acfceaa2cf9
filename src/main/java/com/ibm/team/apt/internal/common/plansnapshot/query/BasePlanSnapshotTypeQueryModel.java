/*
 * Gives queries over snapshot type records a root model, ROOT, over their item type. snapshot()
 * follows the record's reference into the plan snapshot model, so a query can match a type record
 * by its snapshot's name, plan or creation date; type() yields the type field.
 */
package com.ibm.team.apt.internal.common.plansnapshot.query;

import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotType;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * Query model of the records that mark a snapshot as the one of a type.
 */
public interface BasePlanSnapshotTypeQueryModel {

	final class PlanSnapshotTypeQueryModel extends QueryModel {

		public static final PlanSnapshotTypeQueryModel ROOT = new PlanSnapshotTypeQueryModel(PlanSnapshotType.ITEM_TYPE);

		private PlanSnapshotTypeQueryModel(IItemType type) {
			super(type);
		}

		public BasePlanSnapshotQueryModel.PlanSnapshotQueryModel snapshot() {
			return reference("snapshot", BasePlanSnapshotQueryModel.PlanSnapshotQueryModel.ROOT); //$NON-NLS-1$
		}

		public QueryModel type() {
			return field("type"); //$NON-NLS-1$
		}
	}
}
