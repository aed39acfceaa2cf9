// Stand-in for the work item component's access to auditable items and their process.
package com.ibm.team.workitem.common;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAuditableCommon {

	/** The other view of the same server (IWorkItemCommon, ...). */
	Object getPeer(Class<?> type);

	<T extends IAuditable> T resolveAuditable(IAuditableHandle handle, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The team area's own timeline, or null. */
	IDevelopmentLine getDevelopmentLine(ITeamAreaHandle teamArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The project area's main timeline (its project development line, else its first), or null. */
	IDevelopmentLine findDefaultDevelopmentLine(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	IAuditableCommonProcess getProcess(IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The items of the handles that the user may read (all of them: the stand-in keeps no read permissions). */
	<T extends IAuditable> List<T> resolveAuditablesPermissionAware(List<? extends IAuditableHandle> handles, ItemProfile<T> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The handles of the items the query finds; the context ids and the monitor are not used. */
	<T> QueryIterator<T> getItemQueryIterator(IItemQuery query, Object[] parameters, UUID[] contextIds, IProgressMonitor monitor) throws TeamRepositoryException;

	QueryIterator<IDataRow> getDataRowQueryIterator(IDataQuery query, Object[] parameters, UUID[] contextIds, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The first rows (at most the page size) that the data query finds. */
	IDataQueryPage queryData(IDataQuery query, Object[] parameters, int pageSize, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The URL of the repository as clients reach it, ending in '/'. */
	String getPublicRepositoryURI();
}
