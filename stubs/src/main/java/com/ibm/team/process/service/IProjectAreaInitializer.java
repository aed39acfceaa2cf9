// Stand-in for the process component's hook that runs when a project area is initialized.
package com.ibm.team.process.service;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IProjectAreaInitializer {

	void run(IProjectAreaHandle projectArea) throws TeamRepositoryException;
}
