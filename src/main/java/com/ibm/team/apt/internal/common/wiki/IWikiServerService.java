package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * What only the server's own code asks of the wiki: saves checked against another operation's
 * permissions and saves without process checks.
 */
public interface IWikiServerService extends IWikiService {

	/** Saves the page as the operation of that id, with those actions, in the process area. */
	IWikiPage saveWithForeignPermissions(IWikiPage page, IProcessArea area, String operationId, String[] actions) throws TeamRepositoryException;

	/** Saves the page as it is; only administrators may. */
	IWikiPage rawSaveWithAdminPermissions(IWikiPage page) throws TeamRepositoryException;
}
