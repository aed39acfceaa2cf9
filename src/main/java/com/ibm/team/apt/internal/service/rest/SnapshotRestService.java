/*
 * Serves plan snapshots over REST by turning request parameters and posted JSON into calls on the
 * snapshot service, then copying the results into DTOs built by the snapshot factory. Reads go
 * through snapshot, which can add members and their roll-ups through member and counts. Writes
 * build members and roll-ups from JSON through small readers (object, members, number, date,
 * state) that turn missing keys into empty objects, zeros or nulls before saveSnapshot hands
 * everything over. Comparison and schedule lookups share schedules, scheduleInSnapshots and
 * schedule, and iteration date changes always pass validate before any save.
 */
package com.ibm.team.apt.internal.service.rest;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.plansnapshot.BaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.EstimateRollUp;
import com.ibm.team.apt.internal.common.plansnapshot.IterationBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotHandle;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotType;
import com.ibm.team.apt.internal.common.plansnapshot.ProcessItemBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.SizeRollUp;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.query.BasePlanSnapshotQueryModel.PlanSnapshotQueryModel;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.apt.internal.common.rest.dto.IterationItemDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.BaselineMemberDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.CompareSnapshotDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.EstimateRollUpDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.IterationScheduleValidationDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.RollUpDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SizeRollUpDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotFactory;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotListDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotNamesListDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotSaveResultDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleListDTO;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationSerializable;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * REST operations on plan snapshots: create, read, rename, delete and compare them, find the
 * schedule of work items in the snapshots of a type, and check or change the dates of an
 * iteration. The snapshots themselves are kept by the snapshot service.
 */
public class SnapshotRestService extends AbstractService implements ISnapshotRestService {

    /**
     * Fetches the snapshot by its id and returns it whole, with members, roll-ups and the count of
     * unreadable work items, unlike the plan listing, which leaves the members out.
     */
    public SnapshotDTO getSnapshot(SnapshotGetParams params) throws TeamRepositoryException {
        return snapshot(getSnapshotService().fetchSnapshot(snapshotHandle(params.snapshotId)), true);
    }

    /**
     * Lists every snapshot of the plan without members, so a plan with many snapshots does not
     * load each one's work items, iterations and roll-ups.
     */
    public SnapshotListDTO getSnapshotsForPlan(SnapshotForPlanGetParams params) throws TeamRepositoryException {
        SnapshotListDTO result = SnapshotFactory.eINSTANCE.createSnapshotListDTO();
        for (PlanSnapshot snapshot : getSnapshotService().fetchSnapshotsForPlan(planHandle(params.planId))) {
            result.getSnapshots().add(snapshot(snapshot, false));
        }
        return result;
    }

    /**
     * Returns only names and ids of the plan's snapshots, in the order the service gives them,
     * through addName so both lists stay aligned.
     */
    public SnapshotNamesListDTO getSnapshotNamesForPlan(SnapshotForPlanGetParams params) throws TeamRepositoryException {
        SnapshotNamesListDTO result = SnapshotFactory.eINSTANCE.createSnapshotNamesListDTO();
        for (PlanSnapshot snapshot : getSnapshotService().fetchSnapshotsForPlan(planHandle(params.planId))) {
            addName(result, snapshot);
        }
        return result;
    }

    /**
     * The snapshots of all plans whose name contains the search term, ignoring case; pageNum
     * (from 0) and pageSize select a page, all of them when either is missing.
     */
    public SnapshotNamesListDTO getSnapshots(SnapshotSearchParams params) throws TeamRepositoryException {
        // Only the name is filtered; the query takes a single string argument, filled in below.
        SnapshotNamesListDTO result = SnapshotFactory.eINSTANCE.createSnapshotNamesListDTO();
        IItemQuery query = IItemQuery.FACTORY.newInstance(PlanSnapshotQueryModel.ROOT);
        query.filter(PlanSnapshotQueryModel.ROOT.name()._ignoreCaseLike(query.newStringArg()));
        String term = params.searchTerm == null ? "" : params.searchTerm; //$NON-NLS-1$
        // Paging by skipping: pageNum 2 with pageSize 10 gives first 20 and end 30, so rows 0 to
        // 19 are read and dropped and rows 20 to 29 are kept. With either value missing the range
        // is everything.
        int first = params.pageNum == null || params.pageSize == null ? 0 : params.pageNum.intValue() * params.pageSize.intValue();
        int end = params.pageNum == null || params.pageSize == null ? Integer.MAX_VALUE : first + params.pageSize.intValue();
        // The term is wrapped in percent signs so the like filter matches it anywhere in the name;
        // an empty or missing term matches every snapshot.
        QueryIterator<PlanSnapshotHandle> snapshots = getAuditableServer().getItemQueryIterator(query, new Object[] { '%' + term + '%' }, null, null);
        try {
            // Stops at end or when the query runs out, so a page past the last result comes back
            // empty rather than failing.
            for (int n = 0; n < end && snapshots.hasNext(null); n++) {
                PlanSnapshotHandle handle = snapshots.next(null);
                if (n >= first) {
                    // Only handles come from the query, so each kept snapshot is fetched to read
                    // its name.
                    addName(result, getSnapshotService().fetchSnapshot(handle));
                }
            }
        } finally {
            // Closed in finally so the iterator is released even when a fetch throws.
            snapshots.close();
        }
        return result;
    }

    /**
     * Creates a snapshot of the plan from the JSON (keys of {@link JSON_FIELDS}) with the current
     * time as its creation date. Its team member is the plan's owner.
     */
    public SnapshotSaveResultDTO postCreateSnapshot(SnapshotCreateParams params) throws TeamRepositoryException {
        // Fails before anything is created when the parameter is missing or not a JSON object.
        JSONObject json = json(params.jsonValue);
        ISnapshotService service = getSnapshotService();
        IIterationPlanRecordHandle plan = planHandle(RestUtils.getString(json, JSON_FIELDS.PLAN_ITEM));
        PlanSnapshot snapshot = service.createPlanSnapshot();
        snapshot.setPlan(plan);
        snapshot.setName(RestUtils.getString(json, JSON_FIELDS.NAME));
        snapshot.setComment(RestUtils.getString(json, JSON_FIELDS.COMMENT));
        // The creation date is taken on the server; any date in the JSON is not read.
        snapshot.setCreationDate(new Timestamp(System.currentTimeMillis()));
        // The type is made from the JSON's type string for this plan and there is no old type to
        // remove, so typeToDelete is null.
        return saveSnapshot(snapshot, json, service.createPlanSnapshotType(RestUtils.getString(json, JSON_FIELDS.TYPE), plan), null);
    }

    /**
     * Renames the snapshot or changes its comment; a new type re-types it, and the JSON, when
     * given, replaces its members. A state id other than the snapshot's current one is refused.
     */
    public SnapshotSaveResultDTO postUpdateSnapshot(SnapshotUpdateParams params) throws TeamRepositoryException {
        ISnapshotService service = getSnapshotService();
        PlanSnapshot snapshot = service.fetchSnapshot(snapshotHandle(params.snapshotId));
        // Optimistic check: the client sends the state id it last saw, and a different current one
        // means the snapshot changed in between. Without a state id the check is skipped.
        if (params.stateId != null && !snapshot.getStateId().equals(UUID.valueOf(params.stateId))) {
            throw new StaleDataException(Messages.getClientString("SnapshotRestService.StaleSnapshot")); //$NON-NLS-1$
        }
        // A field counts as changed only when it is given and differs, so sending the current name
        // again makes no update call.
        boolean nameChanged = params.name != null && !params.name.equals(snapshot.getName());
        boolean commentChanged = params.comment != null && !params.comment.equals(snapshot.getComment());
        if (nameChanged || commentChanged) {
            service.updateSnapshot(snapshot, params.name, params.comment, nameChanged, commentChanged);
        }
        if (params.type == null && params.jsonValue == null) {
            // Fetched again so the result reflects the name or comment update just made.
            return result(service.fetchSnapshot(snapshot));
        }
        // Members or type are changed on a working copy of a fresh fetch, because the copy read at
        // the start may be older than the update above.
        snapshot = (PlanSnapshot) service.fetchSnapshot(snapshot).getWorkingCopy();
        PlanSnapshotType oldType = service.fetchPlanSnapshotType(snapshot);
        PlanSnapshotType type = params.type == null ? null : service.createPlanSnapshotType(params.type, snapshot.getPlan());
        // The old type is removed only when a new type string is given and differs from it: old A
        // and new B removes A, old A and new A keeps it, and no new type keeps it too.
        PlanSnapshotType typeToDelete = params.type != null && oldType != null && !params.type.equals(oldType.getType()) ? oldType : null;
        // No JSON means the members stay as they are and only the type changes.
        if (params.jsonValue == null) {
            return result(service.save(snapshot, type, typeToDelete));
        }
        return saveSnapshot(snapshot, json(params.jsonValue), type, typeToDelete);
    }

    public void postDeleteSnapshots(SnapshotDeleteParams params) throws TeamRepositoryException {
        // Deletes one at a time in the order given; if one fails, those before it stay deleted and
        // those after it are not tried.
        for (String snapshotId : params.snapshotIds) {
            getSnapshotService().delete(snapshotHandle(snapshotId));
        }
    }

    /**
     * The work items that the second snapshot adds to the first, those it removes and those whose
     * scheduled start or end it changes. The id {@link CURRENT_PLAN#ID} stands for the plan as the
     * JSON gives it.
     */
    public CompareSnapshotDTO postCompareSnapshot(SnapshotCompareParams params) throws TeamRepositoryException {
        // Both sides read the same JSON, which is only parsed for a side whose id is the current
        // plan id, so JSON is required only then.
        Map<String, WorkItemScheduleDTO> first = schedules(params.firstSnapshotId, params.jsonValue);
        Map<String, WorkItemScheduleDTO> second = schedules(params.secondSnapshotId, params.jsonValue);
        CompareSnapshotDTO result = SnapshotFactory.eINSTANCE.createCompareSnapshotDTO();
        // Example: first has a starting at 1 and b; second has a starting at 2 and c. Then c is
        // added, a is changed and b is removed. Changed entries carry the second side's dates and
        // snapshot.
        for (WorkItemScheduleDTO schedule : second.values()) {
            WorkItemScheduleDTO before = first.get(schedule.getItemId());
            if (before == null) {
                result.getAdded().add(schedule);
            } else if (!Objects.equals(before.getScheduledStart(), schedule.getScheduledStart()) || !Objects.equals(before.getScheduledEnd(), schedule.getScheduledEnd())) {
                result.getChanged().add(schedule);
            }
        }
        // Removed items are those keyed in the first map but absent from the second, matched by
        // work item id string.
        for (WorkItemScheduleDTO schedule : first.values()) {
            if (!second.containsKey(schedule.getItemId())) {
                result.getRemoved().add(schedule);
            }
        }
        return result;
    }

    /**
     * The schedule of every work item in the plan's snapshot of the type; a plan with no such
     * snapshot yields an empty list rather than null.
     */
    public WorkItemScheduleListDTO getScheduleForSnapshotOfType(GetScheduleForSnapshotOfTypeParams params) throws TeamRepositoryException {
        WorkItemScheduleListDTO result = SnapshotFactory.eINSTANCE.createWorkItemScheduleListDTO();
        PlanSnapshot snapshot = getSnapshotService().fetchSnapshotOfType(params.type, params.planId);
        if (snapshot != null) {
            for (WorkItemBaselineMember member : getSnapshotService().fetchWorkItemsInSnapshot(snapshot)) {
                result.getSchedules().add(schedule(member.getItem(), member, snapshot));
            }
        }
        return result;
    }

    /** The newest snapshot of the type of the plan, whole; null when it has none. */
    public SnapshotDTO getSnapshotOfType(GetSnapshotOfTypeParams params) throws TeamRepositoryException {
        PlanSnapshot snapshot = getSnapshotService().fetchSnapshotOfType(params.type, params.planId);
        return snapshot == null ? null : snapshot(snapshot, true);
    }

    /** The schedule of the work item (by number) in the newest snapshot of the type that has it, or null. */
    public WorkItemScheduleDTO getWorkItemInSnapshotOfType(GetWorkItemInSnapshotOfTypeParams params) throws TeamRepositoryException {
        // The work item is looked up by its number first, so an unknown number throws
        // ItemNotFoundException before any snapshot is searched.
        return scheduleInSnapshots(workItem(params.workItemId), getSnapshotService().fetchSnapshotOfTypeInRepository(params.typeId));
    }

    /**
     * The snapshots of the type are fetched once and reused for every handle.
     */
    public WorkItemScheduleListDTO postWorkItemsInSnapshotOfType(PostWorkItemsInSnapshotOfTypeParams params) throws TeamRepositoryException {
        WorkItemScheduleListDTO result = SnapshotFactory.eINSTANCE.createWorkItemScheduleListDTO();
        PlanSnapshot[] snapshots = getSnapshotService().fetchSnapshotOfTypeInRepository(params.type);
        for (String handle : params.handles) {
            // Each handle string is turned into a work item handle; handles found in no snapshot
            // are skipped, so the list can be shorter than the request while keeping its order.
            WorkItemScheduleDTO schedule = scheduleInSnapshots((IWorkItemHandle) RestUtils.createItemHandle(handle), snapshots);
            if (schedule != null) {
                result.getSchedules().add(schedule);
            }
        }
        return result;
    }

    /** Sets the iteration's start and end to the rolled-up dates when they are valid (else 400). */
    public IterationItemDTO postUpdateIterationDates(ParamsUpdateIterationSchedule params) throws TeamRepositoryException {
        IIteration iteration = iteration(params.itemId);
        IterationScheduleValidationDTO validation = validate(iteration, params);
        // All validation messages are joined with spaces into one exception message, so a stale
        // state id and a start after the end are both reported at once.
        if (!validation.isValid()) {
            throw new IllegalArgumentException(String.join(" ", validation.getMessages())); //$NON-NLS-1$
        }
        // The fetched iteration is not changed itself; its working copy takes the new dates and is
        // what gets saved.
        IIteration workingCopy = (IIteration) iteration.getWorkingCopy();
        // The rolled-up dates are milliseconds since the epoch and are used as given.
        workingCopy.setStartDate(new Timestamp(params.rolledUpStartDate));
        workingCopy.setEndDate(new Timestamp(params.rolledUpEndDate));
        // Only one item is saved, so the first client item is the saved iteration.
        IProcessItem saved = getService(IProcessServerService.class).saveProcessItems(new IProcessItem[] { workingCopy }).getClientItems()[0];
        WebUISerializer serializer = new WebUISerializer(this, getService(IIterationPlanService.class).createSessionItemStore());
        // Serialized from the saved item's state handle, so the response carries the new state id
        // that a later update must send back.
        return new IterationSerializable((IIterationHandle) saved.getStateHandle()).serialize(serializer.getContext());
    }

    /** Valid when the state id (if given) is the iteration's current one and the start is not after the end. */
    public IterationScheduleValidationDTO getValidateIterationSchedule(ParamsUpdateIterationSchedule params) throws TeamRepositoryException {
        return validate(iteration(params.itemId), params);
    }

    private IterationScheduleValidationDTO validate(IIteration iteration, ParamsUpdateIterationSchedule params) {
        IterationScheduleValidationDTO result = SnapshotFactory.eINSTANCE.createIterationScheduleValidationDTO();
        // Compared as UUID strings; a missing state id skips the check.
        if (params.stateId != null && !iteration.getStateId().getUuidValue().equals(params.stateId)) {
            result.getMessages().add(Messages.getClientString("SnapshotRestService.StaleIteration")); //$NON-NLS-1$
        }
        // Equal start and end pass; only a start strictly later than the end is refused.
        if (params.rolledUpStartDate > params.rolledUpEndDate) {
            result.getMessages().add(Messages.getClientString("SnapshotRestService.StartAfterEnd")); //$NON-NLS-1$
        }
        // Valid exactly when no message was added, so each new check only needs to add a message.
        result.setValid(result.getMessages().isEmpty());
        return result;
    }

    private IIteration iteration(String itemId) throws TeamRepositoryException {
        // Fetched complete because validate reads its state id and postUpdateIterationDates makes
        // a working copy of it.
        return (IIteration) getService(IRepositoryItemService.class).fetchItem(RestUtils.createItemHandle(IIteration.ITEM_TYPE, itemId), IRepositoryItemService.COMPLETE);
    }

    /**
     * Saves the snapshot with the members the JSON gives: the plan owner's member (its
     * processItem), the work items and the iterations, each with its roll-ups.
     */
    private SnapshotSaveResultDTO saveSnapshot(PlanSnapshot snapshot, JSONObject json, PlanSnapshotType type, PlanSnapshotType typeToDelete) throws TeamRepositoryException {
        ISnapshotService service = getSnapshotService();
        // The plan is fetched complete to read its owner, who becomes the item of the process item
        // member.
        IIterationPlanRecord plan = (IIterationPlanRecord) getService(IRepositoryItemService.class).fetchItem(snapshot.getPlan(), IRepositoryItemService.COMPLETE);
        // A missing process item object gives an empty one, so its capacity and roll-up numbers
        // become 0 and its dates null.
        JSONObject process = object(json, JSON_FIELDS.PROCESS_ITEM);
        // The team capacity is read as a long and narrowed to int.
        ProcessItemBaselineMember processItem = service.createProcessItemBaselineMember(plan.getOwner(), state(process), (int) number(process, JSON_FIELDS.TEAM_CAPACITY),
                estimateRollUp(process), sizeRollUp(process), date(process, JSON_FIELDS.SCHEDULED_START), date(process, JSON_FIELDS.SCHEDULED_END));
        List<WorkItemBaselineMember> workItems = new ArrayList<WorkItemBaselineMember>();
        for (JSONObject member : members(json, JSON_FIELDS.WORKITEMS)) {
            // Each work item member's id string becomes a work item handle; its duration is
            // narrowed to int like the capacity.
            workItems.add(service.createWorkItemBaselineMember((IWorkItemHandle) RestUtils.createItemHandle(IWorkItem.ITEM_TYPE, RestUtils.getString(member, JSON_FIELDS.ITEM_ID)),
                    state(member), date(member, JSON_FIELDS.SCHEDULED_START), date(member, JSON_FIELDS.SCHEDULED_END), (int) number(member, JSON_FIELDS.DURATION), estimateRollUp(member)));
        }
        List<IterationBaselineMember> iterations = new ArrayList<IterationBaselineMember>();
        for (JSONObject member : members(json, JSON_FIELDS.ITERATIONS)) {
            // Iteration members carry both roll-ups, while work item members carry only the
            // estimate roll-up.
            iterations.add(service.createIterationBaselineMember((IIterationHandle) RestUtils.createItemHandle(IIteration.ITEM_TYPE, RestUtils.getString(member, JSON_FIELDS.ITEM_ID)),
                    state(member), date(member, JSON_FIELDS.SCHEDULED_START), date(member, JSON_FIELDS.SCHEDULED_END), estimateRollUp(member), sizeRollUp(member)));
        }
        // All members, the new type and the type to delete go to the service in one call.
        return result(service.saveSnapshot(snapshot, processItem, workItems, iterations, type, typeToDelete));
    }

    /** Success and the saved snapshot, or no success when the process stopped the save. */
    private SnapshotSaveResultDTO result(PlanSnapshot saved) throws TeamRepositoryException {
        SnapshotSaveResultDTO result = SnapshotFactory.eINSTANCE.createSnapshotSaveResultDTO();
        // A null from the service is the only sign of failure here; there is no exception to
        // catch.
        result.setSuccess(saved != null);
        if (saved == null) {
            result.setMessage(Messages.getClientString("SnapshotRestService.NotSaved")); //$NON-NLS-1$
        } else {
            // Read back whole, so the client gets the members as stored, with their state ids.
            result.setSnapshot(snapshot(saved, true));
        }
        return result;
    }

    private EstimateRollUp estimateRollUp(JSONObject member) throws TeamRepositoryException {
        // A missing roll-up object gives an empty one, so a roll-up is always created, with zeros
        // and null dates.
        JSONObject r = object(member, JSON_FIELDS.ROLL_UP);
        return getSnapshotService().createEstimateRollUp(number(r, JSON_FIELDS.WORK), number(r, JSON_FIELDS.WORK_COMPLETED), number(r, JSON_FIELDS.PROJECTION),
                number(r, JSON_FIELDS.COUNT_NEW), number(r, JSON_FIELDS.COUNT_INPROGRESS), number(r, JSON_FIELDS.COUNT_RESOLVED), number(r, JSON_FIELDS.COUNT_ESTIMATED),
                date(r, JSON_FIELDS.ACTUAL_START), date(r, JSON_FIELDS.ACTUAL_END));
    }

    private SizeRollUp sizeRollUp(JSONObject member) throws TeamRepositoryException {
        // Same defaults as the estimate roll-up: a member without a size roll-up still gets one
        // with zeros and a null unit.
        JSONObject r = object(member, JSON_FIELDS.SIZE_ROLL_UP);
        return getSnapshotService().createSizeRollUp(number(r, JSON_FIELDS.SIZE), number(r, JSON_FIELDS.SIZED_COUNT), number(r, JSON_FIELDS.SIZE_COMPLETED),
                number(r, JSON_FIELDS.PROJECTION), number(r, JSON_FIELDS.COUNT_NEW), number(r, JSON_FIELDS.COUNT_INPROGRESS), number(r, JSON_FIELDS.COUNT_RESOLVED),
                RestUtils.getString(r, JSON_FIELDS.UNIT));
    }

    /** The snapshot's data and type; when whole, also its members and the unreadable work item count. */
    private SnapshotDTO snapshot(PlanSnapshot snapshot, boolean whole) throws TeamRepositoryException {
        ISnapshotService service = getSnapshotService();
        SnapshotDTO result = SnapshotFactory.eINSTANCE.createSnapshotDTO();
        result.setItemId(snapshot.getItemId().getUuidValue());
        result.setStateId(snapshot.getStateId().getUuidValue());
        result.setName(snapshot.getName());
        result.setComment(snapshot.getComment());
        result.setPlanItem(snapshot.getPlan().getItemId().getUuidValue());
        result.setCreationDate(snapshot.getCreationDate());
        // The type is kept apart from the snapshot and fetched on its own; a snapshot without one
        // reports a null type.
        PlanSnapshotType type = service.fetchPlanSnapshotType(snapshot);
        result.setType(type == null ? null : type.getType());
        if (whole) {
            ProcessItemBaselineMember processItem = service.fetchProcessItemInSnapshot(snapshot);
            // A snapshot saved without a process item member gives a null process item.
            result.setProcessItem(processItem == null ? null : member(processItem));
            for (WorkItemBaselineMember member : service.fetchWorkItemsInSnapshot(snapshot)) {
                result.getWorkItems().add(member(member));
            }
            for (IterationBaselineMember member : service.fetchIterationsInSnapshot(snapshot)) {
                result.getIterations().add(member(member));
            }
            // Reports how many work items the snapshot holds that the caller cannot read, so a
            // client can tell that the list is not complete.
            result.setNotAccessibleCount(service.getWorkItemsNotAccessibleCount(snapshot));
        }
        return result;
    }

    /**
     * Builds the DTO shared by all three member kinds; only the process item kind has a team
     * capacity.
     */
    private BaselineMemberDTO member(BaselineMember member) throws TeamRepositoryException {
        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        BaselineMemberDTO result = SnapshotFactory.eINSTANCE.createBaselineMemberDTO();
        result.setItemId(member.getItem().getItemId().getUuidValue());
        // A member saved without a state id keeps it null.
        result.setStateId(member.getState() == null ? null : member.getState().getUuidValue());
        result.setScheduledStart(member.getScheduledStartDate());
        result.setScheduledEnd(member.getScheduledEndDate());
        if (member instanceof ProcessItemBaselineMember) {
            result.setTeamCapacity(((ProcessItemBaselineMember) member).getTeamCapacity());
        }
        // The member holds only a handle to each roll-up, so each present one is fetched complete
        // before copying; an absent handle leaves the DTO field unset.
        if (member.getEstimateRollUp() != null) {
            EstimateRollUp rollUp = (EstimateRollUp) itemService.fetchItem(member.getEstimateRollUp(), IRepositoryItemService.COMPLETE);
            EstimateRollUpDTO dto = SnapshotFactory.eINSTANCE.createEstimateRollUpDTO();
            dto.setWork(rollUp.getWork());
            dto.setWorkCompleted(rollUp.getWorkCompleted());
            dto.setEstimatedCount(rollUp.getEstimatedCount());
            dto.setActualStart(rollUp.getActualStartDate());
            dto.setActualEnd(rollUp.getActualEndDate());
            // The fields shared by both roll-up kinds are set through counts, which returns the
            // same DTO for chaining.
            result.setEstimateRollUp(counts(dto, rollUp.getProjection(), rollUp.getNewCount(), rollUp.getInProgressCount(), rollUp.getResolvedCount()));
        }
        if (member.getSizeRollUp() != null) {
            SizeRollUp rollUp = (SizeRollUp) itemService.fetchItem(member.getSizeRollUp(), IRepositoryItemService.COMPLETE);
            SizeRollUpDTO dto = SnapshotFactory.eINSTANCE.createSizeRollUpDTO();
            dto.setSize(rollUp.getSize());
            dto.setSizedCount(rollUp.getSizedCount());
            dto.setSizeCompleted(rollUp.getSizeCompleted());
            dto.setUnit(rollUp.getUnit());
            result.setSizeRollUp(counts(dto, rollUp.getProjection(), rollUp.getNewCount(), rollUp.getInProgressCount(), rollUp.getResolvedCount()));
        }
        return result;
    }

    /**
     * Sets the fields that estimate and size roll-ups share; the generic type lets callers keep
     * the exact DTO type.
     */
    private static <T extends RollUpDTO> T counts(T rollUp, long projection, long newCount, long inProgressCount, long resolvedCount) {
        rollUp.setProjection(projection);
        rollUp.setNewCount(newCount);
        rollUp.setInProgressCount(inProgressCount);
        rollUp.setResolvedCount(resolvedCount);
        return rollUp;
    }

    /**
     * Names and ids are parallel lists, so the name at each index belongs to the id at the same
     * index; both must always be added together.
     */
    private static void addName(SnapshotNamesListDTO names, PlanSnapshot snapshot) {
        names.getNames().add(snapshot.getName());
        names.getIds().add(snapshot.getItemId().getUuidValue());
    }

    /** The work item schedules of the snapshot, or of the current plan's JSON, by work item id. */
    private Map<String, WorkItemScheduleDTO> schedules(String snapshotId, String jsonValue) throws TeamRepositoryException {
        // A LinkedHashMap keeps the order of the JSON or of the service, which sets the order of
        // the added, changed and removed lists.
        Map<String, WorkItemScheduleDTO> schedules = new LinkedHashMap<String, WorkItemScheduleDTO>();
        // The current plan id is compared with the request id, so a missing snapshot id takes the
        // snapshot path.
        if (CURRENT_PLAN.ID.equals(snapshotId)) {
            for (JSONObject member : members(json(jsonValue), JSON_FIELDS.WORKITEMS)) {
                WorkItemScheduleDTO schedule = SnapshotFactory.eINSTANCE.createWorkItemScheduleDTO();
                schedule.setItemId(RestUtils.getString(member, JSON_FIELDS.ITEM_ID));
                schedule.setScheduledStart(date(member, JSON_FIELDS.SCHEDULED_START));
                schedule.setScheduledEnd(date(member, JSON_FIELDS.SCHEDULED_END));
                schedule.setSnapshot(CURRENT_PLAN.ID);
                // If the JSON lists a work item twice, the later entry replaces the earlier one.
                schedules.put(schedule.getItemId(), schedule);
            }
            return schedules;
        }
        PlanSnapshot snapshot = getSnapshotService().fetchSnapshot(snapshotHandle(snapshotId));
        for (WorkItemBaselineMember member : getSnapshotService().fetchWorkItemsInSnapshot(snapshot)) {
            // Keyed by the work item's UUID string, the same form as ids read from the JSON, so
            // both sides of a comparison match.
            schedules.put(member.getItem().getItemId().getUuidValue(), schedule(member.getItem(), member, snapshot));
        }
        return schedules;
    }

    /** The work item's schedule in the first of the snapshots that has it, or null. */
    private WorkItemScheduleDTO scheduleInSnapshots(IWorkItemHandle workItem, PlanSnapshot[] snapshots) throws TeamRepositoryException {
        // The order of the array decides the result: the first snapshot that holds the work item
        // wins and the rest are not searched.
        for (PlanSnapshot snapshot : snapshots) {
            WorkItemBaselineMember member = getSnapshotService().fetchWorkItemInSnapshot(workItem, snapshot);
            if (member != null) {
                return schedule(workItem, member, snapshot);
            }
        }
        return null;
    }

    /**
     * The work item handle is passed apart from the member so callers that already hold it can use
     * it; the snapshot id tells the client where the dates came from.
     */
    private static WorkItemScheduleDTO schedule(IItemHandle workItem, BaselineMember member, PlanSnapshot snapshot) {
        WorkItemScheduleDTO schedule = SnapshotFactory.eINSTANCE.createWorkItemScheduleDTO();
        schedule.setItemId(workItem.getItemId().getUuidValue());
        schedule.setScheduledStart(member.getScheduledStartDate());
        schedule.setScheduledEnd(member.getScheduledEndDate());
        schedule.setSnapshot(snapshot.getItemId().getUuidValue());
        return schedule;
    }

    /** The work item with the number. */
    private IWorkItemHandle workItem(int number) throws TeamRepositoryException {
        IItemQuery query = IItemQuery.FACTORY.newInstance(WorkItemQueryModel.ROOT);
        // Matches the work item's number, not its UUID; only the first result is used.
        query.filter(WorkItemQueryModel.ROOT.id()._eq(Integer.valueOf(number)));
        QueryIterator<IWorkItemHandle> workItems = getAuditableServer().getItemQueryIterator(query, new Object[0], null, null);
        try {
            if (workItems.hasNext(null)) {
                return workItems.next(null);
            }
        } finally {
            // Closed in finally, which also runs when the found handle is returned above.
            workItems.close();
        }
        throw new ItemNotFoundException(NLS.bind(Messages.getClientString("SnapshotRestService.NoWorkItem"), Integer.valueOf(number))); //$NON-NLS-1$
    }

    private static PlanSnapshotHandle snapshotHandle(String snapshotId) {
        return (PlanSnapshotHandle) RestUtils.createItemHandle(PlanSnapshot.ITEM_TYPE, snapshotId);
    }

    private static IIterationPlanRecordHandle planHandle(String planId) {
        return (IIterationPlanRecordHandle) RestUtils.createItemHandle(IIterationPlanRecord.ITEM_TYPE, planId);
    }

    /** The JSON object of the parameter; 400 when it is none. */
    private static JSONObject json(String jsonValue) {
        // Both a missing value and text that does not parse as an object end in the same
        // exception.
        JSONObject json = jsonValue == null ? null : RestUtils.getObject(jsonValue);
        if (json == null) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("PlanProcessRestService.UnreadableParameter"), "jsonValue")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return json;
    }

    /** The object under the key, empty when there is none. */
    private static JSONObject object(JSONObject json, String key) {
        Object value = json.get(key);
        // A missing key or a value of another type gives a new empty object, so callers can read
        // keys from it without null checks.
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /** The objects of the array under the key. */
    private static List<JSONObject> members(JSONObject json, String key) {
        List<JSONObject> members = new ArrayList<JSONObject>();
        Object value = json.get(key);
        // A missing key or a non-array value gives an empty list, so a snapshot may have no work
        // items or iterations.
        if (value instanceof JSONArray) {
            for (Object member : (JSONArray) value) {
                // Each element is expected to be an object; any other element throws
                // ClassCastException.
                members.add((JSONObject) member);
            }
        }
        return members;
    }

    private static long number(JSONObject json, String key) {
        Long value = RestUtils.getLong(json, key);
        // A missing number counts as 0, so an absent count and a count of zero look the same once
        // stored.
        return value == null ? 0 : value.longValue();
    }

    /** A date given in milliseconds, or null. */
    private static Timestamp date(JSONObject json, String key) {
        Long value = RestUtils.getLong(json, key);
        // Unlike numbers, a missing date stays null rather than becoming the epoch.
        return value == null ? null : new Timestamp(value.longValue());
    }

    private static UUID state(JSONObject json) {
        String stateId = RestUtils.getString(json, JSON_FIELDS.STATE_ID);
        // A missing state id stays null; a present one is parsed by UUID.valueOf.
        return stateId == null ? null : UUID.valueOf(stateId);
    }

    private ISnapshotService getSnapshotService() {
        // Looked up on each call rather than kept in a field.
        return getService(ISnapshotService.class);
    }

    private IAuditableServer getAuditableServer() {
        return getService(IAuditableServer.class);
    }
}
