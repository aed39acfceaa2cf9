/*
 * Declares the snapshot operations of plans. A snapshot is assembled from a PlanSnapshot, one
 * process item member, lists of work item and iteration members, and the estimate and size
 * roll-ups those members refer to. The create methods give the parts that save and saveSnapshot
 * take, optionally with a type record to keep and one to delete. The fetch methods read the parts
 * back by snapshot handle, by plan, by type id or by work item.
 */
package com.ibm.team.apt.internal.common.rcp;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.plansnapshot.EstimateRollUp;
import com.ibm.team.apt.internal.common.plansnapshot.EstimateRollUpHandle;
import com.ibm.team.apt.internal.common.plansnapshot.IterationBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotHandle;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotType;
import com.ibm.team.apt.internal.common.plansnapshot.ProcessItemBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.SizeRollUp;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.sql.Timestamp;
import java.util.List;

/**
 * Plan snapshots: makes snapshots, their members and roll-ups, saves, renames and deletes them,
 * and finds them by plan, type and work item.
 */
public interface ISnapshotService {

	/**
	 * A snapshot object for the caller to fill in before passing it to save or saveSnapshot.
	 */
	PlanSnapshot createPlanSnapshot() throws TeamRepositoryException;

	/** The type record of the plan for the type, new or reused; null for the regular type. */
	PlanSnapshotType createPlanSnapshotType(String type, IItemHandle planHandle) throws TeamRepositoryException;

	/**
	 * A work item member refers to its estimate roll-up by handle, unlike iteration and process
	 * item members, which take the roll-up objects themselves; the duration is an int beside the
	 * start and end timestamps.
	 */
	WorkItemBaselineMember createWorkItemBaselineMember(IWorkItemHandle workItemHandle, UUID stateId, Timestamp startDate, Timestamp endDate, int duration, EstimateRollUpHandle estimateRollUpHandle) throws TeamRepositoryException;

	/**
	 * An iteration member keeps the iteration's start and end together with both an estimate
	 * roll-up and a size roll-up.
	 */
	IterationBaselineMember createIterationBaselineMember(IIterationHandle iterationHandle, UUID stateId, Timestamp iterationStart, Timestamp iterationEnd, EstimateRollUp estimateRollUp, SizeRollUp sizeRollUp) throws TeamRepositoryException;

	/**
	 * A process item member adds the team capacity, as an int, to the two roll-ups and the time
	 * span.
	 */
	ProcessItemBaselineMember createProcessItemBaselineMember(IProcessItemHandle processItemHandle, UUID stateId, int teamCapacity, EstimateRollUp estimateRollUp, SizeRollUp sizeRollUp, Timestamp start, Timestamp end) throws TeamRepositoryException;

	/**
	 * The counts of new, in-progress, resolved and estimated items sit beside the summed estimate,
	 * work and projection, all as long; the actual start and end are timestamps.
	 */
	EstimateRollUp createEstimateRollUp(long estimate, long work, long projection, long newCount, long inProgressCount, long resolvedCount, long estimatedCount, Timestamp actualStart, Timestamp actualEnd) throws TeamRepositoryException;

	/**
	 * A size roll-up keeps its unit as a string next to the size, the sized count, the completed
	 * size, the projection and the state counts.
	 */
	SizeRollUp createSizeRollUp(long size, long sizedCount, long sizeCompleted, long projection, long newCount, long inProgressCount, long resolvedCount, String unit) throws TeamRepositoryException;

	/**
	 * Saves the snapshot alone, with a type record to keep and one to delete; saveSnapshot is the
	 * variant that also stores the members.
	 */
	PlanSnapshot save(PlanSnapshot snapshot, PlanSnapshotType snapshotType, PlanSnapshotType snapshotTypeToDelete) throws TeamRepositoryException;

	/** Saves the snapshot with its members (replacing the stored ones) and its type record. */
	PlanSnapshot saveSnapshot(PlanSnapshot snapshot, ProcessItemBaselineMember processItem, List<WorkItemBaselineMember> workItems, List<IterationBaselineMember> iterations, PlanSnapshotType type, PlanSnapshotType typeToDelete) throws TeamRepositoryException;

	/** Renames the snapshot or changes its comment; a name another snapshot of the plan has is refused. */
	void updateSnapshot(PlanSnapshot snapshot, String name, String comment, boolean isNameChanged, boolean isCommentChanged) throws TeamRepositoryException;

	void delete(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException;

	PlanSnapshot fetchSnapshot(PlanSnapshotHandle handle) throws TeamRepositoryException;

	/**
	 * All snapshots of the plan, returned as a list.
	 */
	List<PlanSnapshot> fetchSnapshotsForPlan(IIterationPlanRecordHandle planHandle) throws TeamRepositoryException;

	/** The newest snapshot of the type of the plan (its item id), or null. */
	PlanSnapshot fetchSnapshotOfType(String snapshotTypeId, String planItemId) throws TeamRepositoryException;

	/** The snapshots of the type of all plans, newest first. */
	PlanSnapshot[] fetchSnapshotOfTypeInRepository(String snapshotTypeId) throws TeamRepositoryException;

	/**
	 * True when the snapshot is of the type with the given id; fetchPlanSnapshotType gives the
	 * type record itself.
	 */
	boolean isSnapshotOfType(PlanSnapshot snapshot, String snapshotTypeId) throws TeamRepositoryException;

	/**
	 * The type record of a snapshot, looked up from the snapshot handle.
	 */
	PlanSnapshotType fetchPlanSnapshotType(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException;

	/**
	 * The type record of the id for one plan; as the comment on createPlanSnapshotType says, type
	 * records belong to a plan.
	 */
	PlanSnapshotType fetchSnapshotTypeForId(String snapshotTypeId, IItemHandle planHandle) throws TeamRepositoryException;

	/**
	 * The single process item member saved with the snapshot; the next two methods give the work
	 * item and iteration members as lists.
	 */
	ProcessItemBaselineMember fetchProcessItemInSnapshot(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException;

	List<WorkItemBaselineMember> fetchWorkItemsInSnapshot(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException;

	List<IterationBaselineMember> fetchIterationsInSnapshot(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException;

	/**
	 * The member of one work item in a given snapshot; unlike the methods above, this one takes
	 * the snapshot object rather than its handle.
	 */
	WorkItemBaselineMember fetchWorkItemInSnapshot(IWorkItemHandle workItemHandle, PlanSnapshot snapshot) throws TeamRepositoryException;

	/** The members of the work item in all snapshots, newest snapshot first. */
	WorkItemBaselineMember[] fetchWorkItemBaselineMembersInRepository(IWorkItemHandle workItemHandle) throws TeamRepositoryException;

	/** How many of the snapshot's work items the user cannot read. */
	int getWorkItemsNotAccessibleCount(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException;
}
