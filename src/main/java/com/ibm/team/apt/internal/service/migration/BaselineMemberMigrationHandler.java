/*
 * Migration step that, once tables are added, deletes every baseline member whose snapshot
 * reference matches no existing plan snapshot. It builds a baseline member query filtered by a
 * negated exists subquery that joins the member's snapshot item id to plan snapshot item ids. It
 * then streams the matching handles through the auditable server's query iterator and deletes each
 * one via the repository item service. When the count is non-zero it logs how many were removed.
 * If no exception escapes, the returned status is OK.
 */
package com.ibm.team.apt.internal.service.migration;

import com.ibm.team.apt.internal.common.plansnapshot.query.BaseBaselineMemberQueryModel;
import com.ibm.team.apt.internal.common.plansnapshot.query.BasePlanSnapshotQueryModel;
import com.ibm.team.apt.internal.service.AbstractAPTMigrationHandler;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.service.IAuditableServer;

import org.eclipse.core.runtime.IStatus;

/**
 * This migration handler is used to delete abandoned baseline members
 */
public class BaselineMemberMigrationHandler extends AbstractAPTMigrationHandler {

	public BaselineMemberMigrationHandler() {
	}

	public IStatus postAddTables() throws TeamRepositoryException {
		deleteAbandonedBaselines();
		return createOKStatus();
	}
	
	/**
	 * Feeds each handle from the query to the processor and returns how many were processed; the
	 * iterator is closed in finally even if processing throws.
	 */
	private int iterateOverHandles(IItemQuery query, HandleProcessor processor) throws TeamRepositoryException {
		int numHandles = 0;
		IAuditableServer server = (IAuditableServer)getService(IAuditableServer.class);
		QueryIterator<IItemHandle> itemQueryIter = server.getItemQueryIterator(query, null, null, null);
		try {
			while (itemQueryIter.hasNext(null)) {
				IItemHandle handle = itemQueryIter.next(null);
				processor.processHandle(handle);
				numHandles++;	
			}
		} finally {
			itemQueryIter.close();
		}
		return numHandles;
	}

	/**
	 * No mapping is set up; this handler only deletes items.
	 */
	protected void initializeMapping() {}
	
	private void deleteAbandonedBaselines() throws TeamRepositoryException {
		BaseBaselineMemberQueryModel.BaselineMemberQueryModel baseLineQueryModel = BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(baseLineQueryModel);

		BasePlanSnapshotQueryModel.PlanSnapshotQueryModel planSnapshotQueryModel = BasePlanSnapshotQueryModel.PlanSnapshotQueryModel.ROOT;
		// The exists predicate holds when some plan snapshot has the same item id as the member's
		// snapshot; negating it keeps only members pointing at no snapshot, such as a member whose
		// snapshot was deleted.
		IPredicate predicate = baseLineQueryModel._exists(planSnapshotQueryModel, baseLineQueryModel.snapshot().itemId(), planSnapshotQueryModel.itemId(), null);
		query.filter(predicate._not());
		
		final IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		int count = iterateOverHandles(query, new HandleProcessor() {
			public void processHandle(IItemHandle handle) throws TeamRepositoryException {
				itemService.deleteItem(handle);
			}
		});
		if (count != 0) {
			getLog().info(NLS.bind(Messages.getServerString("BaselineMemberMigrationHandler.DELETED_BASELINE_MEMBERS_ID"), count)); //$NON-NLS-1$
		}
	}

	interface HandleProcessor {
		public void processHandle(IItemHandle handle) throws TeamRepositoryException;
	}
	
}
