package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * What only the server's own code asks of the wiki: saves and deletes checked against another
 * operation's permissions, saves without process checks, permission checks.
 */
public interface IWikiServerService extends IWikiService {

	/** Saves the page as the operation of that id, with those actions, in the process area. */
	IWikiPage saveWithForeignPermissions(IWikiPage page, IProcessArea area, String operationId, String[] actions) throws TeamRepositoryException;

	void deleteWithForeignPermissions(IWikiPageHandle page, IProcessArea area, String operationId, String[] actions) throws TeamRepositoryException;

	/** Saves the page as it is; only administrators may. */
	IWikiPage rawSaveWithAdminPermissions(IWikiPage page) throws TeamRepositoryException;

	IOperationReport checkPermissionUsingWikiPage(IWikiPage page, String operationId, String[] actions) throws TeamRepositoryException;

	IOperationReport checkPermissionUsingProcessArea(IProcessArea area, String operationId, String[] actions) throws TeamRepositoryException;

	/** The process area that governs the page, or null for a contributor's page. */
	IProcessArea getProcessArea(IWikiPage page) throws TeamRepositoryException;
}
