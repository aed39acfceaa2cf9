/*
 * Holds the query model of absence items. ROOT is built once on IContributorAbsence.ITEM_TYPE, and
 * because the constructor is private it is the only instance. contributor() gives the model of the
 * field named contributor, for use in query conditions.
 */
package com.ibm.team.apt.internal.common.resource.model.query;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.repository.common.IItemType;

import standin.QueryModel;

/**
 * Query model of contributors' absences.
 */
public interface BaseContributorAbsenceQueryModel {

	final class ContributorAbsenceQueryModel extends QueryModel {

		public static final ContributorAbsenceQueryModel ROOT = new ContributorAbsenceQueryModel(IContributorAbsence.ITEM_TYPE);

		private ContributorAbsenceQueryModel(IItemType type) {
			super(type);
		}

		/** The contributor the item is of. */
		public QueryModel contributor() {
			return field("contributor"); //$NON-NLS-1$
		}
	}
}
