package com.ibm.team.apt.internal.common.snapshot;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to the team member of an old plan snapshot.
 */
public interface ProcessnBaselineMemberHandle extends IAuditableHandle {
}
