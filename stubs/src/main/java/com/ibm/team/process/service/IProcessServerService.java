// Stand-in for the process component's server service.
package com.ibm.team.process.service;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProcessServerService {

	/** Saves the items together; a saved project area is reported to the project area change listeners. */
	ISaveResult saveProcessItems(IProcessItem[] items) throws TeamRepositoryException;

	IServerProcess getServerProcess(IProcessArea processArea);

	interface ISaveResult {

		/** The saved states, in the order of the items given. */
		IProcessItem[] getClientItems();
	}
}
