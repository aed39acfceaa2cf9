// Stand-in for the process component's process item.
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditable;

public interface IProcessItem extends IAuditable, IProcessItemHandle {
}
