/*
 * Assigns read-permission contexts to repository items during migration. setDefault queries every
 * item of each given model, fetches it completely and takes a working copy. PermissonContext then
 * sets the default context, and the copy is saved in the current transaction. It stops at the
 * first item with no context id and returns an error status naming it. setUnkown instead stamps a
 * single item with the migration framework's unknown context, which is read once and cached.
 */
package com.ibm.team.apt.internal.service.migration;

import com.ibm.team.apt.internal.common.util.ItemQueryResults;
import com.ibm.team.apt.internal.service.tools.PermissonContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ReadPermissionMigrationHelper {
	private UUID fUnkownContext;
	private IQueryService fQueryService;
	private IRepositoryItemService fItemService;
	
	public ReadPermissionMigrationHelper(AbstractMigrationHandler handler) {
		fQueryService= (IQueryService)handler.getService(IQueryService.class);
		fItemService= (IRepositoryItemService)handler.getService(IRepositoryItemService.class);
	}

	/**
	 * Models are processed in order, first and then rest; the first non-OK status ends the run, so
	 * items of later models are not visited.
	 */
	public IStatus setDefault(IItemQueryModel first, IItemQueryModel... rest) throws TeamRepositoryException {
		IStatus result= setDefault(first);
		if (!result.isOK()) {
			return result;
		}
		for (IItemQueryModel model: rest) {
			result= setDefault(model);
			if (!result.isOK()) {
				return result;
			}
		}
		return Status.OK_STATUS;
	}

	private IStatus setDefault(IItemQueryModel model) throws TeamRepositoryException {
		ItemQueryResults<IItemHandle> iter= new ItemQueryResults<IItemHandle>(fQueryService, (IItemQuery) IItemQuery.FACTORY.newInstance(model), IQueryService.EMPTY_PARAMETERS);
		while (iter.hasNext()) {
			IItemHandle handle= (IItemHandle) iter.next();
			IItem item= fItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			// The fetched item is not changed itself; the context is set on its working copy, and
			// that copy is what gets saved.
			item= item.getWorkingCopy();
			UUID contextId= PermissonContext.setDefault(item, fItemService);
			if(contextId == null) {
				return new Status(IStatus.ERROR, "com.ibm.team.apt.service", NLS.bind(Messages.getServerString("ReadPermissionMigrationHelper.FAIL_NO_CONTEXT_ID"), item)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			fItemService.saveItemInTxn(item);
		}
		return Status.OK_STATUS;
	}

	public IStatus setUnkown(IItem item) {
		item.setContextId(getUnkownContext());
		return Status.OK_STATUS;
	}
	
	private UUID getUnkownContext() {
		if (fUnkownContext == null) {
			// the handler is only created to read its UNKNOWN_CONTEXT constant
			new AbstractMigrationHandler() {
				{
					fUnkownContext= UNKNOWN_CONTEXT;
				}
				protected void initializeMapping() {}
			};
		}
		return fUnkownContext;
	}


}
