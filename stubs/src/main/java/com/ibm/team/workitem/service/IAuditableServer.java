// Stand-in for the work item component's server access to auditable items.
package com.ibm.team.workitem.service;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.IAuditableCommon;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAuditableServer extends IAuditableCommon {

	/** A handle of the item of the type with the id (not fetched, so not checked). */
	IAuditableHandle createAuditableHandle(IItemType itemType, UUID itemId, IProgressMonitor monitor);
}
