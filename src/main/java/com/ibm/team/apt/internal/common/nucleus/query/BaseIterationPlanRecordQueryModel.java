/*
 * Declares the query models of plan records and of the owners, iterations and timelines they
 * reference. Each model names its queryable properties: field gives a plain property, reference
 * steps to a related item through a shared PROTOTYPE model, and OwnerQueryModel.projectArea
 * derives the owner's project area with a reader. ScheduledQueryModel holds what iterations and
 * timelines share, and ROOT starts queries at the plan record.
 */
package com.ibm.team.apt.internal.common.nucleus.query;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.service.IRepositoryItemService;

import standin.QueryModel;
import standin.Server;

/**
 * The query model of plans, with the fields of their owners, iterations and timelines.
 */
public interface BaseIterationPlanRecordQueryModel {

	class IterationPlanRecordQueryModel extends QueryModel {

		/**
		 * The model that queries over plan records start from.
		 */
		public static final IterationPlanRecordQueryModel ROOT = new IterationPlanRecordQueryModel(IIterationPlanRecord.ITEM_TYPE);

		public IterationPlanRecordQueryModel(IItemType type) {
			super(type);
		}

		public QueryModel name() {
			return field(IIterationPlanRecord.NAME_PROPERTY);
		}

		public QueryModel modified() {
			return field("modified"); //$NON-NLS-1$
		}

		public OwnerQueryModel owner() {
			// Owners have no single item type, so their prototype model is built with a null type.
			return reference(IIterationPlanRecord.OWNER_PROPERTY, OwnerQueryModel.PROTOTYPE);
		}

		public IterationQueryModel iteration() {
			// Steps to the iteration model, and from there to its timeline.
			return reference(IIterationPlanRecord.ITERATION_PROPERTY, IterationQueryModel.PROTOTYPE);
		}
	}

	/** The process area that owns a plan. */
	class OwnerQueryModel extends QueryModel {

		static final OwnerQueryModel PROTOTYPE = new OwnerQueryModel(null);

		/** A project area is its own project area. */
		private static final Reader PROJECT_AREA = element -> {
			// A project area handle is its own project area, and a value that is no item handle is
			// passed through as it is.
			if (element instanceof IProjectAreaHandle || !(element instanceof IItemHandle)) {
				return element;
			}
			try {
				// Any other owner is fetched through the current server's item service and read as
				// a process area to reach its project area; an owner that no longer exists gives
				// null.
				IRepositoryItemService items = Server.current().getService(IRepositoryItemService.class);
				return ((IProcessArea) items.fetchItem((IItemHandle) element, null)).getProjectArea();
			} catch (ItemNotFoundException e) {
				return null;
			}
		};

		public OwnerQueryModel(IItemType type) {
			super(type);
		}

		public QueryModel projectArea() {
			// Derived through the PROJECT_AREA reader rather than read as a stored property; the
			// model it leads to has no item type.
			return step("projectArea", PROJECT_AREA, new QueryModel(null)); //$NON-NLS-1$
		}

		public QueryModel name() {
			return field("name"); //$NON-NLS-1$
		}

		public QueryModel archived() {
			return field("archived"); //$NON-NLS-1$
		}

		/** The members of the process area. */
		public QueryModel contributors() {
			// Queried under the property name "members".
			return field("members"); //$NON-NLS-1$
		}
	}

	/** What iterations and timelines have in common: a name, an archived flag and dates. */
	class ScheduledQueryModel extends QueryModel {

		public ScheduledQueryModel(IItemType type) {
			super(type);
		}

		public QueryModel name() {
			return field("name"); //$NON-NLS-1$
		}

		public QueryModel archived() {
			return field("archived"); //$NON-NLS-1$
		}

		public QueryModel internalStartDate() {
			// The start date is queried under the property "startDate".
			return field("startDate"); //$NON-NLS-1$
		}

		public QueryModel internalEndDate() {
			return field("endDate"); //$NON-NLS-1$
		}
	}

	/** The iteration a plan plans. */
	class IterationQueryModel extends ScheduledQueryModel {

		/**
		 * Shared by every plan record model's iteration reference.
		 */
		static final IterationQueryModel PROTOTYPE = new IterationQueryModel(IIteration.ITEM_TYPE);

		public IterationQueryModel(IItemType type) {
			super(type);
		}

		public QueryModel id() {
			return field("id"); //$NON-NLS-1$
		}

		public DevelopmentLineQueryModel internalDevelopmentLine() {
			// Steps to the timeline through the iteration's "developmentLine" property.
			return reference("developmentLine", DevelopmentLineQueryModel.PROTOTYPE); //$NON-NLS-1$
		}
	}

	/** The timeline of a plan's iteration. */
	class DevelopmentLineQueryModel extends ScheduledQueryModel {

		/**
		 * Shared by every iteration model's timeline reference.
		 */
		static final DevelopmentLineQueryModel PROTOTYPE = new DevelopmentLineQueryModel(IDevelopmentLine.ITEM_TYPE);

		public DevelopmentLineQueryModel(IItemType type) {
			super(type);
		}
	}
}
