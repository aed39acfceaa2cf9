// Stand-in for the process component's reference to a process item.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditableHandle;

public interface IProcessItemHandle extends IAuditableHandle {
}
