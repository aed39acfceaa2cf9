// Stand-in for the process component's reference to a timeline.
package com.ibm.team.process.common;

public interface IDevelopmentLineHandle extends IProcessItemHandle {
}
