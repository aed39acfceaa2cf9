// Stand-in for the team platform's base class of migration handlers: the hooks of the import and add-tables steps, the versions, services.
package com.ibm.team.repository.migration;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.IContentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import standin.Server;

/**
 * The server's migrate command (<code>standin.Migration</code>) makes a new handler for each run,
 * calls {@link #setUp}, then for an import <code>start</code>, <code>shouldImportItem</code> and
 * <code>preSave</code> for each exported item and state, and <code>postImport</code>; for the
 * add-tables step <code>postAddTables</code>.
 */
public abstract class AbstractMigrationHandler {

	/** The context id an imported item carries until its read access is set. */
	protected static final UUID UNKNOWN_CONTEXT = UUID.valueOf("_migrationUnknownContxt"); //$NON-NLS-1$

	private String fVersionOfExportedData;
	private String fCurrentVersion;
	private IMigrationDataStore fDataStore;
	private Log fLog;

	/** Sets up the mapping of the handler's items. */
	protected abstract void initializeMapping();

	/**
	 * Called by the migrate command before any hook: the version the data was exported with (null
	 * when unknown), the handler's current version, the run's data store and log.
	 */
	public final void setUp(String versionOfExportedData, String currentVersion, IMigrationDataStore dataStore, Log log) {
		fVersionOfExportedData = versionOfExportedData;
		fCurrentVersion = currentVersion;
		fDataStore = dataStore;
		fLog = log;
		initializeMapping();
	}

	public String getVersionOfExportedData() {
		return fVersionOfExportedData;
	}

	public String getCurrentVersion() {
		return fCurrentVersion;
	}

	/** Called once before the items are imported. */
	public void start() throws TeamRepositoryException {
	}

	/** Whether the item of the type (the item interface's name) is imported at all. */
	public boolean shouldImportItem(String itemType, String itemId) throws TeamRepositoryException {
		return true;
	}

	/**
	 * Called for each state of an imported item before it is saved, the oldest first; the item to
	 * save, or null to leave the state out.
	 */
	public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
		return item;
	}

	/** Called once after all items are imported. */
	public IStatus postImport() throws TeamRepositoryException {
		return createOKStatus();
	}

	/** Called once when the tables of a new version are added to a repository. */
	public IStatus postAddTables() throws TeamRepositoryException {
		return createOKStatus();
	}

	protected IStatus createOKStatus() {
		return Status.OK_STATUS;
	}

	/**
	 * The service registered under the interface, and the run's data store for
	 * IMigrationDataStore; throws if there is none.
	 */
	public <T> T getService(Class<T> serviceInterface) {
		if (serviceInterface == IMigrationDataStore.class && fDataStore != null) {
			return serviceInterface.cast(fDataStore);
		}
		return Server.current().getService(serviceInterface);
	}

	protected Log getLog() {
		return fLog;
	}

	/** The contributor the migration runs as. */
	protected IContributorHandle getAuthenticatedContributor() {
		return Server.requestContributor();
	}

	/** The bytes of the stored content. */
	protected InputStream fetchContent(IContent content) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			getService(IContentService.class).retrieveContent(content, out);
		} catch (TeamRepositoryException e) {
			throw new IOException(e);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}
}
