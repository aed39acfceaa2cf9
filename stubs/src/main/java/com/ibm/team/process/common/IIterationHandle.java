// Stand-in for the process component's reference to an iteration.
package com.ibm.team.process.common;

public interface IIterationHandle extends IProcessItemHandle {
}
