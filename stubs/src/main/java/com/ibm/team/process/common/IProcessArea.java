// Stand-in for the process component's project or team area.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IContributorHandle;

public interface IProcessArea extends IProcessItem, IProcessAreaHandle {

	String getName();

	IContributorHandle[] getMembers();

	IProjectAreaHandle getProjectArea();

	boolean isArchived();
}
