// Stand-in for the work item component's query model of work items: attributes are properties named by their ids, custom attribute values are read through the extensions.
package com.ibm.team.workitem.common.internal.model.query;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.common.internal.model.query.BaseCategoryQueryModel.CategoryQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;

import standin.QueryModel;
import standin.WorkItemServer;

public interface BaseWorkItemQueryModel {

	final class WorkItemQueryModel extends QueryModel {

		public static final WorkItemQueryModel ROOT = new WorkItemQueryModel();

		private WorkItemQueryModel() {
			super(IWorkItem.ITEM_TYPE);
		}

		/** The value of a built-in attribute; its null value when the work item holds none. */
		private QueryModel attribute(final String id) {
			return step(id, workItem -> WorkItemServer.attributeValue(workItem, id), new QueryModel(null));
		}

		public QueryModel id() {
			return field("id"); //$NON-NLS-1$
		}

		public QueryModel summary() {
			return field("summary"); //$NON-NLS-1$
		}

		public QueryModel workItemType() {
			return field("workItemType"); //$NON-NLS-1$
		}

		public QueryModel internalState() {
			return field(IWorkItem.STATE_PROPERTY);
		}

		public QueryModel internalPriority() {
			return attribute("internalPriority"); //$NON-NLS-1$
		}

		public QueryModel internalTags() {
			return field("internalTags"); //$NON-NLS-1$
		}

		public QueryModel modified() {
			return field("modified"); //$NON-NLS-1$
		}

		public QueryModel duration() {
			return attribute("duration"); //$NON-NLS-1$
		}

		public QueryModel correctedEstimate() {
			return attribute("correctedEstimate"); //$NON-NLS-1$
		}

		public QueryModel timeSpent() {
			return attribute("timeSpent"); //$NON-NLS-1$
		}

		public CategoryQueryModel category() {
			return reference("category", CategoryQueryModel.ROOT); //$NON-NLS-1$
		}

		public QueryModel target() {
			return reference(IWorkItem.TARGET_PROPERTY, new QueryModel(IIteration.ITEM_TYPE));
		}

		public QueryModel owner() {
			return reference("owner", new QueryModel(IContributor.ITEM_TYPE)); //$NON-NLS-1$
		}

		public QueryModel projectArea() {
			return reference(IWorkItem.PROJECT_AREA_PROPERTY, new QueryModel(IProjectArea.ITEM_TYPE));
		}

		/** One entry for each custom integer attribute of the work item's project area. */
		public ExtensionQueryModel intExtensions() {
			return step("intExtensions", workItem -> WorkItemServer.extensions(workItem, "integer"), new ExtensionQueryModel()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** One entry for each custom long or duration attribute of the work item's project area. */
		public ExtensionQueryModel longExtensions() {
			return step("longExtensions", workItem -> WorkItemServer.extensions(workItem, "long"), new ExtensionQueryModel()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/** One entry for each custom string or enumeration attribute of the work item's project area. */
		public ExtensionQueryModel stringExtensions() {
			return step("stringExtensions", workItem -> WorkItemServer.extensions(workItem, "string"), new ExtensionQueryModel()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** An entry of the extensions: the attribute id and the work item's value (null for none). */
	final class ExtensionQueryModel extends QueryModel {

		ExtensionQueryModel() {
			super(null);
		}

		public QueryModel key() {
			return field("key"); //$NON-NLS-1$
		}

		public QueryModel value() {
			return field("value"); //$NON-NLS-1$
		}
	}
}
