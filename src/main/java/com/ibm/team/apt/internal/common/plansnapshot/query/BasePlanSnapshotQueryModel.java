/*
 * Gives queries over plan snapshots a root model, ROOT, built once over the snapshot item type,
 * with field models for the name, the plan and the creation date. The member and snapshot type
 * query models reach this model through their snapshot references.
 */
package com.ibm.team.apt.internal.common.plansnapshot.query;

import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * Query model of plan snapshots.
 */
public interface BasePlanSnapshotQueryModel {

	final class PlanSnapshotQueryModel extends QueryModel {

		public static final PlanSnapshotQueryModel ROOT = new PlanSnapshotQueryModel(PlanSnapshot.ITEM_TYPE);

		private PlanSnapshotQueryModel(IItemType type) {
			super(type);
		}

		public QueryModel name() {
			return field("name"); //$NON-NLS-1$
		}

		public QueryModel plan() {
			return field("plan"); //$NON-NLS-1$
		}

		public QueryModel creationDate() {
			return field("creationDate"); //$NON-NLS-1$
		}
	}
}
