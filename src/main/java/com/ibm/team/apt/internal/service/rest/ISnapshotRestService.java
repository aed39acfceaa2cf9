package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.internal.common.rest.dto.IterationItemDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.CompareSnapshotDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.IterationScheduleValidationDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotListDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotNamesListDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotSaveResultDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleListDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface ISnapshotRestService extends ITeamModelledRestService {
	/**
	 * Shared marker for a value that is not set. Readers compare against this exact text, so
	 * changing it changes what counts as unset.
	 */
	public final static String UNSET_VALUE = "--"; //$NON-NLS-1$
	
	/**
	 * Serves only as a namespace for the current-plan row identifier.
	 */
	public final static class CURRENT_PLAN{
		public final static String ID = "com.ibm.team.apt.ui.snapshots.rows.currentplan"; //$NON-NLS-1$
	}
	
	/**
	 * Key names used in snapshot JSON. Writers and readers must use the same strings, so renaming
	 * a key breaks any JSON built with the old name.
	 */
	public final static class JSON_FIELDS{
		public static final String NAME = "name"; //$NON-NLS-1$
		public static final String COMMENT = "comment"; //$NON-NLS-1$
		public static final String PLAN_ITEM = "planItem"; //$NON-NLS-1$
		public static final String ITEM_ID = "itemId"; //$NON-NLS-1$
		public static final String STATE_ID = "stateId"; //$NON-NLS-1$
		public static final String ITERATIONS = "iterations"; //$NON-NLS-1$
		public static final String WORKITEMS = "workItems"; //$NON-NLS-1$
		public static final String TEAM_HIERARCHY = "teamAreaHierarchy"; //$NON-NLS-1$
		public static final String CRITICAL_PATHS = "criticalPaths"; //$NON-NLS-1$
		public static final String PROCESS_ITEM = "processItem"; //$NON-NLS-1$
		public static final String TEAM_CAPACITY = "teamCapacity"; //$NON-NLS-1$
		public static final String ROLL_UP = "estimateRollUp"; //$NON-NLS-1$
		public static final String SIZE_ROLL_UP = "sizeRollUp"; //$NON-NLS-1$
		public static final String PROJECTION = "projection"; //$NON-NLS-1$
		public static final String SIZE = "size"; //$NON-NLS-1$
		public static final String SIZED_COUNT = "sizedCount"; //$NON-NLS-1$
		public static final String SIZE_COMPLETED = "sizeCompleted"; //$NON-NLS-1$
		public static final String UNIT = "unit"; //$NON-NLS-1$
		public static final String WORK = "work"; //$NON-NLS-1$
		public static final String WORK_COMPLETED = "workCompleted"; //$NON-NLS-1$
		public static final String COUNT_NEW = "newCount"; //$NON-NLS-1$
		public static final String COUNT_INPROGRESS = "inProgressCount"; //$NON-NLS-1$
		public static final String COUNT_RESOLVED = "resolvedCount"; //$NON-NLS-1$
		public static final String COUNT_ESTIMATED = "estimatedCount"; //$NON-NLS-1$
		public static final String SCHEDULED_START = "scheduledStart"; //$NON-NLS-1$
		public static final String SCHEDULED_END = "scheduledEnd"; //$NON-NLS-1$
		public static final String ACTUAL_START = "actualStart"; //$NON-NLS-1$
		public static final String ACTUAL_END = "actualEnd"; //$NON-NLS-1$
		public static final String DURATION = "duration"; //$NON-NLS-1$
		public static final String TYPE = "type"; //$NON-NLS-1$
	}
	
	public final static class SnapshotGetParams implements IParameterWrapper{
		public String snapshotId;
	}
	
	public final static class SnapshotForPlanGetParams implements IParameterWrapper{
		public String planId;
	}
	
	/**
	 * pageNum and pageSize are boxed Integer, unlike the int fields elsewhere, so either may be
	 * null. Unboxing a null throws NullPointerException.
	 */
	public final static class SnapshotSearchParams implements IParameterWrapper{
		public String searchTerm;
		public Integer pageNum;
		public Integer pageSize;
	}
	
	public final static class SnapshotCreateParams implements IParameterWrapper{
		public String jsonValue;
	}
	
	public final static class SnapshotCompareParams implements IParameterWrapper{
		public String firstSnapshotId;
		public String secondSnapshotId;
		public String jsonValue;
	}
	
	/**
	 * postDeleteSnapshots returns void, so a failed delete shows only as a
	 * TeamRepositoryException.
	 */
	public final static class SnapshotDeleteParams implements IParameterWrapper{
		public String[] snapshotIds;
	}
	
	public final static class SnapshotUpdateParams implements IParameterWrapper{
		public String snapshotId;
		public String name;
		public String comment;
		public String type;
		public String stateId;
		public String jsonValue;
	}
	
	public final static class GetScheduleForSnapshotOfTypeParams implements IParameterWrapper {
		public String type;
		public String planId;
		public int flags;
	}
	
	/**
	 * Shared by postUpdateIterationDates and getValidateIterationSchedule, so validation sees
	 * exactly the fields an update applies.
	 */
	public final static class ParamsUpdateIterationSchedule implements IParameterWrapper {
		/**
		 * Primitive longs default to 0 when unset. An unset date therefore cannot be told apart
		 * from one explicitly set to 0.
		 */
		public long rolledUpStartDate;
		public long rolledUpEndDate;
		public String itemId;
		public String stateId;
	}
	
	public final static class GetSnapshotOfTypeParams implements IParameterWrapper {
		public String type;
		public String planId;
	}
	
	/**
	 * Names the work item by an int id and the snapshot type as typeId. The other wrappers here
	 * use type and handles instead.
	 */
	public final static class GetWorkItemInSnapshotOfTypeParams implements IParameterWrapper {
		public int workItemId;
		public String typeId;
	}
	
	public final static class PostWorkItemsInSnapshotOfTypeParams implements IParameterWrapper {
		public String type;
		public String[] handles;
		public int	   flags;
	}
	
	/**
	 * get a single snapshot's data, both meta-data and referenced data
	 * @param snapshotId id of snapshot to fetch
	 */
	public SnapshotDTO getSnapshot(SnapshotGetParams params) throws TeamRepositoryException;
	
	/**
	 * get a list of snapshot DTOs for a given iteration. These will only contain the meta-data
	 * @param planId iteration
	 */
	public SnapshotListDTO getSnapshotsForPlan(SnapshotForPlanGetParams params) throws TeamRepositoryException;
	
	/**
	 * Create new snapshot
	 * @param jsonValue json-value representing the new snapshot
	 */
	public SnapshotSaveResultDTO postCreateSnapshot(SnapshotCreateParams params) throws TeamRepositoryException;
	
	/**
	 * Delete snapshots
	 * @param snapshotIds array of snapshot-ids to delete
	 */
	public void postDeleteSnapshots(SnapshotDeleteParams params) throws TeamRepositoryException;
	
	/**
	 * update existing snapshot
	 * @return the saved snapshot with indication of successful save operation
	 */
	public SnapshotSaveResultDTO postUpdateSnapshot(SnapshotUpdateParams params) throws TeamRepositoryException;
	
	/**
	 * compare snapshot to another snapshot
	 * @return {@link CompareSnapshotDTO}
	 */
	public CompareSnapshotDTO postCompareSnapshot(SnapshotCompareParams compareParams) throws TeamRepositoryException;
	
	/**
	 * get a list of snapshot names for a given iteration
	 * @param planId iteration
	 */
	public SnapshotNamesListDTO getSnapshotNamesForPlan(SnapshotForPlanGetParams params) throws TeamRepositoryException;
	
	/**
	 * Search method needed by typeahead
	 */
	public SnapshotNamesListDTO getSnapshots(SnapshotSearchParams params) throws TeamRepositoryException;
	
	/**
	 * Retrieve data about the schedule for a given snapshot. This can either be for a standard Snapshot object, or it can be for
	 * a computed value that we have yet to save in a snapshot. It's for things like the 'current plan' 
	 * @param type type of snapshot to retrieve
	 */
	public WorkItemScheduleListDTO getScheduleForSnapshotOfType(GetScheduleForSnapshotOfTypeParams params) throws TeamRepositoryException;	
	
	/**
	 * Retrieve a snapshot queried by plan and type.
	 */
	public SnapshotDTO getSnapshotOfType(GetSnapshotOfTypeParams params) throws TeamRepositoryException;
	
	/**
	 * Retrieve details for a workitem within a specific snapshot
	 */
	public WorkItemScheduleDTO getWorkItemInSnapshotOfType(GetWorkItemInSnapshotOfTypeParams params) throws TeamRepositoryException;
	
	/**
	 * Multi-item form alongside getWorkItemInSnapshotOfType. It takes a type and an array of
	 * handles and returns a list DTO.
	 */
	public WorkItemScheduleListDTO postWorkItemsInSnapshotOfType(PostWorkItemsInSnapshotOfTypeParams params) throws TeamRepositoryException;
	
	/**
	 * Post changes to iteration schedule ('rolled-up' dates only)
	 */
	public IterationItemDTO postUpdateIterationDates(ParamsUpdateIterationSchedule params) throws TeamRepositoryException;
	
	/**
	 * Validate changes to iteration dates
	 */
	public IterationScheduleValidationDTO getValidateIterationSchedule(ParamsUpdateIterationSchedule params) throws TeamRepositoryException;	
}
