// Stand-in for the work item component's query model of categories.
package com.ibm.team.workitem.common.internal.model.query;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.workitem.common.model.ICategory;

import standin.QueryModel;
import standin.WorkItemServer;

public interface BaseCategoryQueryModel {

	final class CategoryQueryModel extends QueryModel {

		public static final CategoryQueryModel ROOT = new CategoryQueryModel();

		private CategoryQueryModel() {
			super(ICategory.ITEM_TYPE);
		}

		public QueryModel name() {
			return field(ICategory.NAME_PROPERTY);
		}

		public QueryModel projectArea() {
			return reference("projectArea", new QueryModel(IProjectArea.ITEM_TYPE)); //$NON-NLS-1$
		}

		/** The team area that owns the category's work items: the first it is associated with. */
		public QueryModel defaultTeamArea() {
			return step("defaultTeamArea", category -> ((ICategory) WorkItemServer.resolve(category)).getDefaultTeamArea(), new QueryModel(ITeamArea.ITEM_TYPE)); //$NON-NLS-1$
		}
	}
}
