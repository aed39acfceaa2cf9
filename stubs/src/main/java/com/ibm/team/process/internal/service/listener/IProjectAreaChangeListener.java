// Stand-in for the process component's listener to saved project areas.
package com.ibm.team.process.internal.service.listener;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProjectAreaChangeListener {

	void projectAreasChanged(IProjectAreaHandle[] projectAreaHandles) throws TeamRepositoryException;
}
