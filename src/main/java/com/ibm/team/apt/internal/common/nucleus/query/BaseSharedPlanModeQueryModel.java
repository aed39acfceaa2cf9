/*
 * Declares the query model of shared plan modes, with their owner, plan and modification date as
 * plain fields.
 */
package com.ibm.team.apt.internal.common.nucleus.query;

import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * The query model of shared plan modes.
 */
public interface BaseSharedPlanModeQueryModel {

	class SharedPlanModeQueryModel extends QueryModel {

		/**
		 * The model that queries over shared plan modes start from.
		 */
		public static final SharedPlanModeQueryModel ROOT = new SharedPlanModeQueryModel(ISharedPlanMode.ITEM_TYPE);

		public SharedPlanModeQueryModel(IItemType type) {
			super(type);
		}

		public QueryModel owner() {
			return field("owner"); //$NON-NLS-1$
		}

		public QueryModel plan() {
			return field("plan"); //$NON-NLS-1$
		}

		public QueryModel modified() {
			return field("modified"); //$NON-NLS-1$
		}
	}
}
