package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to the record that marks a plan's snapshot as the one of a type.
 */
public interface PlanSnapshotTypeHandle extends IAuditableHandle {
}
