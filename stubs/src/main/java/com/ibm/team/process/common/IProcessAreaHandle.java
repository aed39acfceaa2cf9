// Stand-in for the process component's reference to a project or team area.
package com.ibm.team.process.common;

public interface IProcessAreaHandle extends IProcessItemHandle {
}
