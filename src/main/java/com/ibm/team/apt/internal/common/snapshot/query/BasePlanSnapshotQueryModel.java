/*
 * Queries over old plan snapshots start from ROOT, a model built on the snapshot's item type. The
 * private constructor keeps ROOT the only instance.
 */
package com.ibm.team.apt.internal.common.snapshot.query;

import com.ibm.team.apt.internal.common.snapshot.PlanSnapshot;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * Query model of the plan snapshots of the old model.
 */
public interface BasePlanSnapshotQueryModel {

	final class PlanSnapshotQueryModel extends QueryModel {

		public static final PlanSnapshotQueryModel ROOT = new PlanSnapshotQueryModel(PlanSnapshot.ITEM_TYPE);

		private PlanSnapshotQueryModel(IItemType type) {
			super(type);
		}
	}
}
