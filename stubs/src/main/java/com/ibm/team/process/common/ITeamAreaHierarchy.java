// Stand-in for the process component's hierarchy of the team areas of a project area.
package com.ibm.team.process.common;

import java.util.Set;

public interface ITeamAreaHierarchy {

	/** The team areas without a parent team area. */
	Set<ITeamAreaHandle> getRoots();

	/** The team areas whose parent is the given one; empty for null or a team area not in the hierarchy. */
	Set<ITeamAreaHandle> getChildren(ITeamAreaHandle teamArea);

	/** The parent team area, or null for a root or a team area not in the hierarchy. */
	ITeamAreaHandle getParent(ITeamAreaHandle teamArea);

	/** All team areas of the hierarchy. */
	Set<ITeamAreaHandle> getTeamAreas();
}
