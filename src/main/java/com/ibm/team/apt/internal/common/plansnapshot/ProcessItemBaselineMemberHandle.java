package com.ibm.team.apt.internal.common.plansnapshot;

/**
 * A reference to a snapshot member of a process item (the plan's team).
 */
public interface ProcessItemBaselineMemberHandle extends BaselineMemberHandle {
}
