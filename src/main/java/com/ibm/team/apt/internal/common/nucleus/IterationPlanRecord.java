package com.ibm.team.apt.internal.common.nucleus;

import com.ibm.team.apt.common.IIterationPlanRecord;

/**
 * The model of a plan: every plan is one.
 */
public interface IterationPlanRecord extends IIterationPlanRecord {
}
