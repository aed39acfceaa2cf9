// Stand-in for the process component's reference to an iteration type.
package com.ibm.team.process.common;

public interface IIterationTypeHandle extends IProcessItemHandle {
}
