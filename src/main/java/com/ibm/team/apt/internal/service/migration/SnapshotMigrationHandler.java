/*
 * Migration step that removes every existing plan snapshot and its members after tables are added,
 * and skips importing items whose type lies in the snapshot package. For each snapshot returned by
 * an unfiltered query, it fetches the full item. It then deletes the process member, each work
 * item member and each iteration member, together with any roll-up they hold, and deletes the
 * snapshot last. Services are looked up on every use rather than cached.
 */
package com.ibm.team.apt.internal.service.migration;

import com.ibm.team.apt.internal.common.snapshot.IterationBaselineMember;
import com.ibm.team.apt.internal.common.snapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.snapshot.PlanSnapshotHandle;
import com.ibm.team.apt.internal.common.snapshot.ProcessnBaselineMember;
import com.ibm.team.apt.internal.common.snapshot.ProcessnBaselineMemberHandle;
import com.ibm.team.apt.internal.common.snapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.snapshot.query.BasePlanSnapshotQueryModel;
import com.ibm.team.apt.internal.service.AbstractAPTMigrationHandler;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IStatus;

/**
 * This migration handler deletes the existing plan snapshots with their baseline members and skips importing snapshot items.
 */
public class SnapshotMigrationHandler extends AbstractAPTMigrationHandler {

	static final String VER_1= "1";
	
	@Override
	protected void initializeMapping() {
		
	}

	public IStatus postAddTables() throws TeamRepositoryException {
		BasePlanSnapshotQueryModel.PlanSnapshotQueryModel m = BasePlanSnapshotQueryModel.PlanSnapshotQueryModel.ROOT;
		IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(m);
		// The query result is closed in finally, whether the loop ends normally or by break.
		IItemQueryResult result = getQueryService().queryItems(q, IQueryService.EMPTY_PARAMETERS);
		try {
			/**
			 * Iterate over all old snapshots, and delete them.
			 */
			while (result.hasNext()) {
				try {
					PlanSnapshotHandle handle = (PlanSnapshotHandle) result.nextHandle();
					PlanSnapshot ps = (PlanSnapshot)getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
					// Delete process item
					ProcessnBaselineMemberHandle pbmh = ps.getProcessItem();
					// Members are fetched completely only to read their roll-up handle; the
					// roll-up is deleted before the member itself.
					if (pbmh != null) {
						ProcessnBaselineMember pbm = (ProcessnBaselineMember)getItemService().fetchItem(pbmh, IRepositoryItemService.COMPLETE);
						if (pbm.getRollUp() != null) {
							// Delete the roll up of the baseline member as well.
							getItemService().deleteItem(pbm.getRollUp());
						}
						getItemService().deleteItem(pbmh);
					}
					// Delete work items
					List<WorkItemBaselineMember> wbms = ps.getWorkItems();
					if (wbms != null) {
						// The list elements are used as handles: each is fetched to reach its
						// roll-up and then deleted by that same reference.
						for (WorkItemBaselineMember wbmh : wbms) {
							WorkItemBaselineMember wbm = (WorkItemBaselineMember)getItemService().fetchItem(wbmh, IRepositoryItemService.COMPLETE);
							if (wbm.getRollUp() != null) {
								getItemService().deleteItem(wbm.getRollUp());
							}
							getItemService().deleteItem(wbmh);
						}
					}
					// Delete Iterations
					List<IterationBaselineMember> ibms = ps.getIterations();
					if (ibms != null) {
						for (IterationBaselineMember ibmh : ibms) {
							IterationBaselineMember ibm = (IterationBaselineMember)getItemService().fetchItem(ibmh, IRepositoryItemService.COMPLETE);
							if (ibm.getRollUp() != null) {
								getItemService().deleteItem(ibm.getRollUp());
							}
							getItemService().deleteItem(ibmh);
						}
					}

					// Delete this snapshot finally.
					getItemService().deleteItem(handle);
				} catch (TeamRepositoryException ex) {
					// A repository error on any snapshot stops the whole loop and leaves later
					// snapshots in place, yet the method still returns OK; a snapshot partly
					// processed before the error keeps its remaining members.
					break;
				} catch (NoSuchElementException ex) {
					// Nothing left to do
					break;
				}
			}
		} finally {
			result.close();
		}
		return createOKStatus();
	}

	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService)getService(IRepositoryItemService.class);
	}

	private IServerQueryService getQueryService() {
		return (IServerQueryService)getService(IServerQueryService.class);
	}

	
	/**
	 * Returns false for any item type string starting with the snapshot package name, such as
	 * "com.ibm.team.apt.internal.common.snapshot.PlanSnapshot", and true for all others.
	 */
	public boolean shouldImportItem (String itemType, String itemId) throws TeamRepositoryException {
		return !itemType.startsWith("com.ibm.team.apt.internal.common.snapshot");  //$NON-NLS-1$
	}
}
