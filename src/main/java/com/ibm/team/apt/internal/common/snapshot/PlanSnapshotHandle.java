package com.ibm.team.apt.internal.common.snapshot;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to a plan snapshot of the old model.
 */
public interface PlanSnapshotHandle extends IAuditableHandle {
}
