package com.ibm.team.apt.internal.common.plantype;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to a shared plan mode.
 */
public interface ISharedPlanModeHandle extends IAuditableHandle {
}
