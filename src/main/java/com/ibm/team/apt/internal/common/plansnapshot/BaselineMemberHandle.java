package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to a member of a plan snapshot.
 */
public interface BaselineMemberHandle extends IAuditableHandle {
}
