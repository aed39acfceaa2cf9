// Stand-in for the team platform's query model of change events.
package com.ibm.team.repository.common.model.query;

import com.ibm.team.repository.common.IChangeEvent;

import standin.QueryModel;

public interface BaseChangeEventQueryModel {

	final class ChangeEventQueryModel extends QueryModel {

		public static final ChangeEventQueryModel ROOT = new ChangeEventQueryModel();

		private ChangeEventQueryModel() {
			super(IChangeEvent.ITEM_TYPE);
		}

		/** The changed item. */
		public QueryModel item() {
			return reference("item", new QueryModel(null)); //$NON-NLS-1$
		}
	}
}
