// Stand-in for the process component's process item.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;

public interface IProcessItem extends IAuditable, IProcessItemHandle {
}
