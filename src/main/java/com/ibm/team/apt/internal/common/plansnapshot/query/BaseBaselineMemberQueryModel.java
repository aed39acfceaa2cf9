/*
 * Gives queries over snapshot members of every kind a root model, ROOT, built once over the
 * baseline member item type. snapshot() steps into the plan snapshot model through a reference, so
 * that model's fields can be used from a member query; item() yields a plain field model.
 */
package com.ibm.team.apt.internal.common.plansnapshot.query;

import com.ibm.team.apt.internal.common.plansnapshot.BaselineMember;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * Query model of snapshot members of every kind.
 */
public interface BaseBaselineMemberQueryModel {

	final class BaselineMemberQueryModel extends QueryModel {

		public static final BaselineMemberQueryModel ROOT = new BaselineMemberQueryModel(BaselineMember.ITEM_TYPE);

		private BaselineMemberQueryModel(IItemType type) {
			super(type);
		}

		public BasePlanSnapshotQueryModel.PlanSnapshotQueryModel snapshot() {
			return reference("snapshot", BasePlanSnapshotQueryModel.PlanSnapshotQueryModel.ROOT); //$NON-NLS-1$
		}

		public QueryModel item() {
			return field("item"); //$NON-NLS-1$
		}
	}
}
