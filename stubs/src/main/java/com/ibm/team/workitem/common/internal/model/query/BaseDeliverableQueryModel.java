// Stand-in for the work item component's query model of deliverables (releases).
package com.ibm.team.workitem.common.internal.model.query;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.workitem.common.model.IDeliverable;

import standin.QueryModel;

public interface BaseDeliverableQueryModel {

	final class DeliverableQueryModel extends QueryModel {

		public static final DeliverableQueryModel ROOT = new DeliverableQueryModel();

		private DeliverableQueryModel() {
			super(IDeliverable.ITEM_TYPE);
		}

		public QueryModel iteration() {
			return reference("iteration", new QueryModel(IIteration.ITEM_TYPE)); //$NON-NLS-1$
		}
	}
}
