/*
 * Holds the query model of allocation items. ROOT is built once on IWorkResourceDetails.ITEM_TYPE
 * behind a private constructor, so it is the only instance. contributor() gives the model of the
 * field named contributor, for use in query conditions.
 */
package com.ibm.team.apt.internal.common.resource.model.query;

import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * Query model of contributors' allocations.
 */
public interface BaseWorkResourceDetailsQueryModel {

	final class WorkResourceDetailsQueryModel extends QueryModel {

		public static final WorkResourceDetailsQueryModel ROOT = new WorkResourceDetailsQueryModel(IWorkResourceDetails.ITEM_TYPE);

		private WorkResourceDetailsQueryModel(IItemType type) {
			super(type);
		}

		/** The contributor the item is of. */
		public QueryModel contributor() {
			return field("contributor"); //$NON-NLS-1$
		}
	}
}
