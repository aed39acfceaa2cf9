package com.ibm.team.apt.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * A reference to a plan.
 */
public interface IIterationPlanRecordHandle extends IAuditableHandle {
}
