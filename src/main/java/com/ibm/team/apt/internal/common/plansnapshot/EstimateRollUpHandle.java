package com.ibm.team.apt.internal.common.plansnapshot;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to the estimate roll-up of a snapshot member.
 */
public interface EstimateRollUpHandle extends IAuditableHandle {
}
