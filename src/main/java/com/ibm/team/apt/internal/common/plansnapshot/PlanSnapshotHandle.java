package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to a snapshot of a plan.
 */
public interface PlanSnapshotHandle extends IAuditableHandle {
}
