package com.ibm.team.apt.internal.common.snapshot;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to the roll-up of an old snapshot member.
 */
public interface RollUpHandle extends IAuditableHandle {
}
