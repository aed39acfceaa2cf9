/*
 * Holds the query model of resource detail items. ROOT is built once on
 * IContributorResourceDetails.ITEM_TYPE behind a private constructor, so it is the only instance.
 * owner() gives the model of the field named owner, the contributor the details belong to.
 */
package com.ibm.team.apt.internal.common.resource.model.query;

import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * Query model of contributors' resource details.
 */
public interface BaseContributorResourceDetailsQueryModel {

	final class ContributorResourceDetailsQueryModel extends QueryModel {

		public static final ContributorResourceDetailsQueryModel ROOT = new ContributorResourceDetailsQueryModel(IContributorResourceDetails.ITEM_TYPE);

		private ContributorResourceDetailsQueryModel(IItemType type) {
			super(type);
		}

		/** The contributor the details are of. */
		public QueryModel owner() {
			return field("owner"); //$NON-NLS-1$
		}
	}
}
