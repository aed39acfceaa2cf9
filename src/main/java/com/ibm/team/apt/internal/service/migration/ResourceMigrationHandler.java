/*
 * Migration handler that, when migrating from the version identified by VER_1, sets the default
 * permission context on each item before it is saved. Items for which no context id can be found
 * are logged. Saving then proceeds through the superclass in every case.
 */
package com.ibm.team.apt.internal.service.migration;

import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.AbstractAPTMigrationHandler;
import com.ibm.team.apt.internal.service.tools.PermissonContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.IRepositoryItemService;

public class ResourceMigrationHandler extends AbstractAPTMigrationHandler {
	static final String VER_1= "2";
	static final String VER_3= "3";
	@Override
	protected void initializeMapping() {
	}

	@Override
	public IItem preSave(IItem item, boolean isUpdate, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		if (isMigratingFrom(VER_1)) {
			UUID contextId= PermissonContext.setDefault(item, (IRepositoryItemService)getService(IRepositoryItemService.class));
			// A missing context is only logged; the item is still passed on and saved.
			if(contextId == null) {
				APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("ResourceMigrationHandler.FAIL_NO_CONTEXT_ID"), item)); //$NON-NLS-1$
			}
		}
		return super.preSave(item, isUpdate, unknownProperties);
	}
	
	

}
