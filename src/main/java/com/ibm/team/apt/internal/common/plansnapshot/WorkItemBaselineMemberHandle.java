package com.ibm.team.apt.internal.common.plansnapshot;

/**
 * A reference to a snapshot member of a work item.
 */
public interface WorkItemBaselineMemberHandle extends BaselineMemberHandle {
}
