// Stand-in for the links component's reference to a link item.
package com.ibm.team.links.common;

import com.ibm.team.repository.common.IAuditableHandle;

public interface ILinkHandle extends IAuditableHandle {
}
