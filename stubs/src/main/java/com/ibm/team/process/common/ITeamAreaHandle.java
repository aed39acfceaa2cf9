// Stand-in for the process component's reference to a team area.
package com.ibm.team.process.common;

public interface ITeamAreaHandle extends IProcessAreaHandle {
}
