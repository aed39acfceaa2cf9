package com.ibm.team.apt.internal.common.plansnapshot;

/**
 * A reference to a snapshot member of a iteration.
 */
public interface IterationBaselineMemberHandle extends BaselineMemberHandle {
}
