/*
 * Builds, stores, looks up and deletes plan snapshots. A snapshot is a PlanSnapshot of an
 * iteration plan together with its baseline members (one process-item member, work item members
 * and iteration members), the estimate and size roll-ups those members reference, and an optional
 * PlanSnapshotType record that tags the snapshot with a type string. The create methods only build
 * unsaved working copies with a public context; save and saveSnapshot persist them inside an
 * advisable operation run against the process area that owns the plan, and delete removes the same
 * graph in a fixed order. Lookups run item queries on the auditable server, close each
 * QueryIterator in a finally block, and mostly load complete items through fetchItem.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.nucleus.IterationPlanRecord;
import com.ibm.team.apt.internal.common.plansnapshot.BaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.BaselineMemberHandle;
import com.ibm.team.apt.internal.common.plansnapshot.EstimateRollUp;
import com.ibm.team.apt.internal.common.plansnapshot.EstimateRollUpHandle;
import com.ibm.team.apt.internal.common.plansnapshot.IterationBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotHandle;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotType;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotTypeHandle;
import com.ibm.team.apt.internal.common.plansnapshot.PlansnapshotFactory;
import com.ibm.team.apt.internal.common.plansnapshot.PlansnapshotPackage;
import com.ibm.team.apt.internal.common.plansnapshot.ProcessItemBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.ProcessItemBaselineMemberHandle;
import com.ibm.team.apt.internal.common.plansnapshot.SizeRollUp;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMemberHandle;
import com.ibm.team.apt.internal.common.plansnapshot.query.BaseBaselineMemberQueryModel;
import com.ibm.team.apt.internal.common.plansnapshot.query.BasePlanSnapshotQueryModel;
import com.ibm.team.apt.internal.common.plansnapshot.query.BasePlanSnapshotTypeQueryModel;
import com.ibm.team.apt.internal.common.plansnapshot.query.BaseProcessItemBaselineMemberQueryModel;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItemHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The class declares no fields; every method obtains the item service, auditable server or process
 * service through getService at the moment it needs them.
 */
public class SnapshotService extends AbstractService implements ISnapshotService {

    /**
     * Returns an unsaved working copy linked to the work item and to the given estimate roll-up
     * handle; no size roll-up is set on this kind of member, and nothing is persisted until
     * saveSnapshot saves the member.
     */
    @Override
    public WorkItemBaselineMember createWorkItemBaselineMember(IWorkItemHandle workItemHandle, UUID stateId, Timestamp startDate, Timestamp endDate, 
            int duration, EstimateRollUpHandle estimateRollUpHandle) throws TeamRepositoryException {
        WorkItemBaselineMember member = (WorkItemBaselineMember) PlansnapshotFactory.eINSTANCE.createWorkItemBaselineMember().getWorkingCopy();
        member.setState(stateId);
        member.setItem(workItemHandle);
        member.setScheduledStartDate(startDate);
        member.setScheduledEndDate(endDate);
        member.setEstimateRollUp(estimateRollUpHandle);
        member.setContextId(IContext.PUBLIC);
        return member;
    }
    
    /**
     * Copies every count and the unit into a new unsaved working copy without range checks, so
     * negative or inconsistent counts are stored as given.
     */
    @Override
    public SizeRollUp createSizeRollUp(long size, long sizedCount, long sizeCompleted, long projection, long newCount, long inProgressCount, long resolvedCount, String unit) throws TeamRepositoryException {
        SizeRollUp rollup = (SizeRollUp) PlansnapshotFactory.eINSTANCE.createSizeRollUp().getWorkingCopy();
        rollup.setSize(size);
        rollup.setSizedCount(sizedCount);
        rollup.setSizeCompleted(sizeCompleted);
        rollup.setProjection(projection);
        rollup.setNewCount(newCount);
        rollup.setInProgressCount(inProgressCount);
        rollup.setResolvedCount(resolvedCount);
        rollup.setUnit(unit);
        rollup.setContextId(IContext.PUBLIC);
        return rollup;
    }
    
    /**
     * The estimate argument is stored through setWork and the work argument through
     * setWorkCompleted; the remaining counts, projection and actual dates are copied across
     * unchanged.
     */
    @Override
    public EstimateRollUp createEstimateRollUp(long estimate, long work, long projection, long newCount, long inprogressCount, long resolvedCount
            , long estimatedCount, Timestamp actualStart, Timestamp actualEnd) throws TeamRepositoryException {
        EstimateRollUp rollup = (EstimateRollUp) PlansnapshotFactory.eINSTANCE.createEstimateRollUp().getWorkingCopy();
        rollup.setWork(estimate);
        rollup.setEstimatedCount(estimatedCount);
        rollup.setInProgressCount(inprogressCount);
        rollup.setNewCount(newCount);
        rollup.setResolvedCount(resolvedCount);
        rollup.setWorkCompleted(work);
        rollup.setContextId(IContext.PUBLIC);
        rollup.setActualEndDate(actualEnd);
        rollup.setActualStartDate(actualStart);
        rollup.setProjection(projection);
        return rollup;
    }

    /**
     * Unlike a work item member, an iteration member carries both an estimate and a size roll-up,
     * and saveSnapshot saves both of them before saving the member itself.
     */
    @Override
    public IterationBaselineMember createIterationBaselineMember(IIterationHandle iHandle, UUID stateId, Timestamp iterationStart,
            Timestamp iterationEnd, EstimateRollUp estimateRollUp, SizeRollUp sizeRollUp) throws TeamRepositoryException {
        IterationBaselineMember member = (IterationBaselineMember) PlansnapshotFactory.eINSTANCE.createIterationBaselineMember().getWorkingCopy();
        member.setState(stateId);
        member.setItem(iHandle);
        member.setScheduledStartDate(iterationStart);
        member.setScheduledEndDate(iterationEnd);
        member.setEstimateRollUp(estimateRollUp);
        member.setSizeRollUp(sizeRollUp);
        member.setContextId(IContext.PUBLIC);
       
        return member;
    }

    /**
     * Team capacity and both roll-ups are attached here; saveSnapshot dereferences both roll-ups
     * of this member without a null check, so callers must supply them.
     */
    @Override
    public ProcessItemBaselineMember createProcessItemBaselineMember(IProcessItemHandle processItemHandle, UUID stateId,
            int teamCapacity, EstimateRollUp estimateRollUp, SizeRollUp sizeRollUp,Timestamp start, Timestamp end) throws TeamRepositoryException {
        ProcessItemBaselineMember member = (ProcessItemBaselineMember) PlansnapshotFactory.eINSTANCE.createProcessItemBaselineMember().getWorkingCopy();
        member.setState(stateId);
        member.setItem(processItemHandle);
        member.setTeamCapacity(teamCapacity);
        member.setEstimateRollUp(estimateRollUp);
        member.setSizeRollUp(sizeRollUp);
        member.setContextId(IContext.PUBLIC);
        member.setScheduledStartDate(start);
        member.setScheduledEndDate(end);
        return member;
    }
    
    
    /**
     * Persists only the snapshot and its type record, not baseline members. The optional old type
     * record is deleted before the snapshot is saved, and the new type record is linked to the
     * saved snapshot and saved last.
     */
    @Override
    public PlanSnapshot save(final PlanSnapshot snapshot, final PlanSnapshotType snapshotType, final PlanSnapshotType snapshotTypeToDelete) throws TeamRepositoryException {
        final IRepositoryItemService itemService = getRepositoryItemService();
        // The single action "create" is what process advisors configured for this operation see
        // when deciding whether to allow it.
        String[] actions = new String[] { "create" }; //$NON-NLS-1$

        // The plan is resolved from the snapshot and its owner from the plan, so the owning
        // process area determines which server process advises the save.
        IterationPlanRecord plan = (IterationPlanRecord) fetchItem(snapshot.getPlan(), IRepositoryItemService.COMPLETE);
        IProcessArea teamMemberAreaHandle = (IProcessArea) fetchItem(plan.getOwner(), IRepositoryItemService.COMPLETE);

        IProcessArea teamMemberArea = (IProcessArea)itemService.fetchItem(teamMemberAreaHandle, IRepositoryItemService.COMPLETE);
        
        // Operation id and actions identify this save to the process configuration; doRun only
        // runs once advice permits it.
        AbstractPlanService.AdvisableOperationWithResult<PlanSnapshot> operation = new AbstractPlanService.AdvisableOperationWithResult<PlanSnapshot>(teamMemberArea, 
                "com.ibm.team.apt.server.saveSnapshot", //$NON-NLS-1$
                actions) {
            @Override
            protected PlanSnapshot doRun(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    // Removing the previous type record before saving lets a type be moved from an
                    // older snapshot to this one without two records for the same tag.
                    if(snapshotTypeToDelete!=null)
                        itemService.deleteItem(snapshotTypeToDelete);
                    PlanSnapshot saved = (PlanSnapshot)itemService.saveItem(snapshot);
                    if(snapshotType!=null)
                    {
                        // The type record must point to the saved snapshot returned by saveItem,
                        // not the working copy passed in, so it references the stored state.
                        snapshotType.setSnapshot(saved);   
                        itemService.saveItem(snapshotType);
                    }
                    return saved;
                } catch (TeamRepositoryException exception) {
                    // The snapshot being saved is attached to the exception before rethrowing, so
                    // a caller can tell which snapshot failed.
                    exception.setData(snapshot);
                    throw exception;
                }
            }
        };

        // The server process of the owning area runs the advice and then executes doRun, returning
        // its result.
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
        IServerProcess process = processService.getServerProcess(teamMemberArea);
        return AbstractPlanService.AdvisableOperationWithResult.adviseAndExecute(process, operation);
    }

    
    /**
     * Returns the handle of the first snapshot in the given plan whose name equals snapshotName,
     * or null when none match; the name is bound as a query argument while the plan id is embedded
     * in the predicate.
     */
    private PlanSnapshotHandle searchSnapshots(String snapshotName, UUID planItemId) throws TeamRepositoryException
    {
        BasePlanSnapshotQueryModel.PlanSnapshotQueryModel psQueryModel = BasePlanSnapshotQueryModel.PlanSnapshotQueryModel.ROOT;
        IItemQuery query = IItemQuery.FACTORY.newInstance(psQueryModel);
        IStringInputArg searchTerm = query.newStringArg();
        IPredicate namePredicate = psQueryModel.name()._eq(searchTerm);
        IPredicate planPredicate = psQueryModel.plan().itemId()._eq(planItemId);

        List<Object> argList = new ArrayList<Object>();
        query.filter(namePredicate._and(planPredicate));
        // The list position must match the order in which string args were created on the query:
        // index 0 supplies the value for searchTerm.
        argList.add(0, snapshotName);

        QueryIterator<PlanSnapshotHandle> snapshotsByNamePage = getAuditableServer().getItemQueryIterator(query, argList.toArray(), null,
                null);
        try {    
            // Only existence matters to the caller, so at most one handle is read before the
            // iterator is closed.
            if(!snapshotsByNamePage.hasNext(null))
                return null;
            else
                return snapshotsByNamePage.next(null);
        }finally{
            snapshotsByNamePage.close();
        }
    }
    
    /**
     * Returns complete snapshots for the plan in whatever order the query yields, since no
     * ordering is set; a plan without snapshots yields an empty list rather than null.
     */
    @Override
    public List<PlanSnapshot> fetchSnapshotsForPlan(IIterationPlanRecordHandle planHandle) throws TeamRepositoryException{
        IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BasePlanSnapshotQueryModel.PlanSnapshotQueryModel.ROOT);
        IPredicate planPredicate = BasePlanSnapshotQueryModel.PlanSnapshotQueryModel.ROOT.plan()._eq(planHandle);
        snapshotQuery.filter(planPredicate);
        QueryIterator<PlanSnapshotHandle> iter = getAuditableServer().getItemQueryIterator(
                snapshotQuery, new Object[]{}, null, null);
        List<PlanSnapshot> result = new ArrayList<PlanSnapshot>();
        try{
            while(iter.hasNext(null))
            {
                PlanSnapshot snapshot = (PlanSnapshot)fetchItem(iter.next(null), IRepositoryItemService.COMPLETE);
                result.add(snapshot);
            }
        }finally {
            iter.close();
        }
        return result;
    }
    
    /**
     * Returns the process-item member of the snapshot, or null when none exists; the result limit
     * of 1 means that if several existed, only one is returned.
     */
    @Override
    public ProcessItemBaselineMember fetchProcessItemInSnapshot(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException {
        ProcessItemBaselineMember processItemBaselineMember = null;

        IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BaseProcessItemBaselineMemberQueryModel.ProcessItemBaselineMemberQueryModel.ROOT);
        IPredicate snapshotPredicate = BaseProcessItemBaselineMemberQueryModel.ProcessItemBaselineMemberQueryModel.ROOT.snapshot()._eq(snapshotHandle);
        snapshotQuery.filter(snapshotPredicate);
        snapshotQuery.setResultLimit(1);

        QueryIterator<ProcessItemBaselineMemberHandle> iter = getAuditableServer().getItemQueryIterator(snapshotQuery, new Object[]{}, null, null);
        try{
        if ( iter.hasNext(null))
           {
            processItemBaselineMember = (ProcessItemBaselineMember)fetchItem(iter.next(null), IRepositoryItemService.COMPLETE);
           }
        }finally {
            iter.close();
    }
        return processItemBaselineMember;
}

    /**
     * Returns the type record whose snapshot is the given one, or null when the snapshot has no
     * type.
     */
    @Override
    public PlanSnapshotType fetchPlanSnapshotType(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException {
        PlanSnapshotType snapshotType = null;
        IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT);
        IPredicate snapshotPredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.snapshot()._eq(snapshotHandle);
        snapshotQuery.filter(snapshotPredicate);
        snapshotQuery.setResultLimit(1);

        QueryIterator<PlanSnapshotTypeHandle> iter = getAuditableServer().getItemQueryIterator(snapshotQuery, new Object[]{}, null, null);
        try{   
            if ( iter.hasNext(null))
               {
                // The fetched item is cast to a handle and then fetched again with the complete
                // profile, so two repository reads happen per found record.
                PlanSnapshotTypeHandle typeHandle = (PlanSnapshotTypeHandle)fetchItem(iter.next(null), IRepositoryItemService.COMPLETE);
                snapshotType = (PlanSnapshotType)fetchItem(typeHandle, IRepositoryItemService.COMPLETE);
               }
        }finally {
            iter.close();
        }
        return snapshotType;
}
    
    /**
     * Matches the plan through the snapshot the type record points to, combined with an exact
     * match on the type string; returns null when this plan has no record of that type.
     */
    @Override
    public PlanSnapshotType fetchSnapshotTypeForId(String snapshotTypeId, IItemHandle planHandle) throws TeamRepositoryException {
        PlanSnapshotType snapshotType = null;
        IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT);
        IPredicate planPredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.snapshot().plan()._eq(planHandle);
        IPredicate typePredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.type()._eq(snapshotTypeId);
        snapshotQuery.filter(planPredicate._and(typePredicate));
        snapshotQuery.setResultLimit(1);

        QueryIterator<PlanSnapshotTypeHandle> iter = getAuditableServer().getItemQueryIterator(snapshotQuery, new Object[]{}, null, null);
        try{   
            if ( iter.hasNext(null))
               {
                PlanSnapshotTypeHandle typeHandle = (PlanSnapshotTypeHandle)fetchItem(iter.next(null), IRepositoryItemService.COMPLETE);
                snapshotType = (PlanSnapshotType)fetchItem(typeHandle, IRepositoryItemService.COMPLETE);
               }
        }finally {
            iter.close();
        }
        return snapshotType;
}


    /**
     * Returns the newest snapshot of the plan that carries the given type, or null when there is
     * none.
     */
    @Override
    public PlanSnapshot fetchSnapshotOfType(String snapshotTypeId, String planItemId) throws TeamRepositoryException {
        PlanSnapshot snapshot = null;

        // Query plan snapshot type model to see if the plan has a snapshot of the given type
        IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT);
        // The plan id arrives as a string and is parsed with UUID.valueOf here, so a malformed id
        // fails before any query runs.
        IPredicate planPredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.snapshot().plan().itemId()._eq(
                UUID.valueOf(planItemId));
        IPredicate typePredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.type()
                ._eq(snapshotTypeId);
        snapshotQuery.filter(planPredicate._and(typePredicate));
        snapshotQuery.orderByDsc(BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.snapshot().creationDate());
        
        // Only the most recently created snapshot is needed
        snapshotQuery.setResultLimit(1);

        QueryIterator<PlanSnapshotTypeHandle> iter = getAuditableServer().getItemQueryIterator(
                snapshotQuery, new Object[]{}, null, null);
        try{
            // If a snapshot type record exists, fetch its snapshot.
            if ( iter.hasNext(null)) {
               PlanSnapshotTypeHandle typeHandle = (PlanSnapshotTypeHandle)fetchItem(iter.next(null), IRepositoryItemService.COMPLETE);
               PlanSnapshotType snapshotType = (PlanSnapshotType)fetchItem(typeHandle, IRepositoryItemService.COMPLETE);
               snapshot = (PlanSnapshot)fetchItem(snapshotType.getSnapshot(), IRepositoryItemService.COMPLETE);
               }
        }finally {
            iter.close();
        }      
        return snapshot;
    }
    
    /**
     * Returns every snapshot of the given type across all plans, newest first; each match costs
     * three fetches (handle, type record, snapshot).
     */
    @Override
    public PlanSnapshot[] fetchSnapshotOfTypeInRepository(String snapshotTypeId) throws TeamRepositoryException {
        List<PlanSnapshot> snapshots = new ArrayList<PlanSnapshot>();

        // Query plan snapshot type model for all snapshots of the given type
        IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT);
        IPredicate typePredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.type()
                ._eq(snapshotTypeId);
        snapshotQuery.filter(typePredicate);
        snapshotQuery.orderByDsc(BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.snapshot().creationDate());

        QueryIterator<PlanSnapshotTypeHandle> iter = getAuditableServer().getItemQueryIterator(
                snapshotQuery, new Object[]{}, null, null);
        try{
            // Fetch the snapshot of each matching snapshot type record.
            while ( iter.hasNext(null)) {
               PlanSnapshotTypeHandle typeHandle = (PlanSnapshotTypeHandle)fetchItem(iter.next(null), IRepositoryItemService.COMPLETE);
               PlanSnapshotType snapshotType = (PlanSnapshotType)fetchItem(typeHandle, IRepositoryItemService.COMPLETE);
               PlanSnapshot snapshot = (PlanSnapshot)fetchItem(snapshotType.getSnapshot(), IRepositoryItemService.COMPLETE);
               snapshots.add(snapshot);
               }
        }finally {
            iter.close();
        }      
        // An array sized to the list lets toArray fill it directly; no matches give a zero-length
        // array, not null.
        PlanSnapshot[] planSnapshots = new PlanSnapshot[snapshots.size()];
        return snapshots.toArray(planSnapshots);
    }

    /**
     * Answers true when at least one type record links this snapshot's item id to the given type
     * string, false otherwise.
     */
    @Override
    public boolean isSnapshotOfType(PlanSnapshot snapshot, String snapshotTypeId) throws TeamRepositoryException {
        // Query plan snapshot type model for a type record of this snapshot with the given type
        IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT);
        IPredicate typePredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.type()
                ._eq(snapshotTypeId);
        IPredicate snapshotPredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.snapshot().itemId()
                ._eq(snapshot.getItemId());
        snapshotQuery.filter(typePredicate._and(snapshotPredicate));
        QueryIterator<PlanSnapshotTypeHandle> iter = getAuditableServer().getItemQueryIterator(
                snapshotQuery, new Object[]{}, null, null);
        try{
            // The snapshot is of the given type only if such a record exists.
            if (!iter.hasNext(null)) {
               return false;
               }
        }finally {
            iter.close();
        }      
        return true;
    }

	/**
	 * Collects every baseline member, in any snapshot, whose item is the given work item, ordered
	 * by its snapshot's creation date, newest first.
	 */
	@Override
	public WorkItemBaselineMember[] fetchWorkItemBaselineMembersInRepository(IWorkItemHandle workItemHandle) throws TeamRepositoryException {
		List<WorkItemBaselineMember> workItemMembers = new ArrayList<WorkItemBaselineMember>();

		IItemQuery baselineMemberQuery = IItemQuery.FACTORY.newInstance(BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT);
		// Matching is by item id only, so members from every plan's snapshots are included.
		IPredicate workItemPredicate = BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT.item().itemId()._eq(workItemHandle.getItemId());
		baselineMemberQuery.filter(workItemPredicate);
		baselineMemberQuery.orderByDsc(BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT.snapshot().creationDate());
		
		QueryIterator<BaselineMemberHandle> iterBaselineMemberHandle = getAuditableServer().getItemQueryIterator(baselineMemberQuery, new Object[]{}, null, null);		
		try {
		    while (iterBaselineMemberHandle.hasNext(null)) {
			    IItemHandle handle = iterBaselineMemberHandle.next(null);
			    // Each result is cast to WorkItemBaselineMember, which holds because the item id
			    // belongs to a work item.
			    WorkItemBaselineMember workItemMember = (WorkItemBaselineMember)fetchItem(handle, IRepositoryItemService.COMPLETE);
			    workItemMembers.add(workItemMember);
		    }
		} finally {
			iterBaselineMemberHandle.close();
		}
		
        WorkItemBaselineMember[] workItemMemberArray = new WorkItemBaselineMember[workItemMembers.size()];
        return workItemMembers.toArray(workItemMemberArray);
	}


	/**
	 * Returns the member for this work item in the given snapshot, or null if the work item was
	 * not captured in it; no result limit is set, only the first match is read.
	 */
	@Override
	public WorkItemBaselineMember fetchWorkItemInSnapshot(IWorkItemHandle workItemHandle, PlanSnapshot snapshot) throws TeamRepositoryException {
		IItemQuery baselineMemberQuery = IItemQuery.FACTORY.newInstance(BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT);
		IPredicate snapshotPredicate = BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT.snapshot()._eq(snapshot);
		IPredicate workItemPredicate = BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT.item().itemId()._eq(workItemHandle.getItemId());
		baselineMemberQuery.filter(snapshotPredicate._and(workItemPredicate));
		
		QueryIterator<BaselineMemberHandle> iterBaselineMemberHandle = getAuditableServer().getItemQueryIterator(baselineMemberQuery, new Object[]{}, null, null);
		try {
			if (iterBaselineMemberHandle.hasNext(null))
			{
				IItemHandle handle = iterBaselineMemberHandle.next(null);
				return (WorkItemBaselineMember)fetchItem(handle, IRepositoryItemService.COMPLETE);
			}
		} finally {
			iterBaselineMemberHandle.close();
		}
		return null; 
	}

	/**
	 * Queries all baseline members of the snapshot and keeps only work item members, so the
	 * process-item and iteration members in the same snapshot are skipped.
	 */
	@Override
	public List<WorkItemBaselineMember> fetchWorkItemsInSnapshot(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException {
		List<WorkItemBaselineMember> workItemBaselineMembers = new ArrayList<WorkItemBaselineMember>();
		
		IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT);
		IPredicate snapshotPredicate = BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT.snapshot()._eq(snapshotHandle);
		snapshotQuery.filter(snapshotPredicate);
		
		QueryIterator<BaselineMemberHandle> iter = getAuditableServer().getItemQueryIterator(
				snapshotQuery, new Object[]{}, null, null);
		try {
			while(iter.hasNext(null)) {
				IItemHandle handle = iter.next(null);
				// The type filter is applied on the client, by handle class, after the query
				// returns every member kind.
				if(handle instanceof WorkItemBaselineMemberHandle) {
					workItemBaselineMembers.add(((WorkItemBaselineMember)fetchItem(handle, IRepositoryItemService.COMPLETE)));
				}
			}
		}
		finally {
	        iter.close();
	    }	
		return workItemBaselineMembers;
	}

	/**
	 * Returns the iteration members of the snapshot; here the type restriction is part of the
	 * query itself, so only iteration members come back.
	 */
	@Override
	public List<IterationBaselineMember> fetchIterationsInSnapshot(PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException {
		List<IterationBaselineMember> iterationBaselineMembers = new ArrayList<IterationBaselineMember>();
		
		IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT);
		IPredicate snapshotPredicate = BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT.snapshot()._eq(snapshotHandle);
		// The item type is looked up in the registry by the model class name and the plansnapshot
		// namespace, then used in an _isTypeOf predicate.
		IItemType type = IItemType.IRegistry.INSTANCE.getItemType(PlansnapshotPackage.eINSTANCE.getIterationBaselineMember().getName(), "com.ibm.team.apt.plansnapshot"); //$NON-NLS-1$
		IPredicate typePredicate = BaseBaselineMemberQueryModel.BaselineMemberQueryModel.ROOT._isTypeOf(type);
		snapshotQuery.filter(snapshotPredicate._and(typePredicate)); 
		
		QueryIterator<BaselineMemberHandle> iter = getAuditableServer().getItemQueryIterator(
				snapshotQuery, new Object[]{}, null, null);
		try {
			while(iter.hasNext(null)) {
				iterationBaselineMembers.add(((IterationBaselineMember)fetchItem(iter.next(null), IRepositoryItemService.COMPLETE)));
			}
		}
		finally {
	        iter.close();
	    }	
		return iterationBaselineMembers;
	}
    
	/**
	 * Shared loader used by most lookups in this class; it resolves the repository item service on
	 * every call.
	 */
	protected IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException{
	    return getService(IRepositoryItemService.class).fetchItem(itemHandle, properties);
	}
	
    /**
     * Wraps a single complete fetch of the snapshot in runInTransaction and returns that item.
     */
    @Override
    public PlanSnapshot fetchSnapshot(final PlanSnapshotHandle handle) throws TeamRepositoryException {
        return (PlanSnapshot)runInTransaction(true, new ITransactionRunnable(){
            @Override
            public Object run() throws TeamRepositoryException {
               final PlanSnapshot snapshot = (PlanSnapshot)fetchItem(handle, IRepositoryItemService.COMPLETE);
               return snapshot;
    }
        });
    }

    /**
     * Removes the snapshot and everything attached to it inside an advisable "delete" operation of
     * the owning process area; a handle that no longer exists is a no-op.
     */
    @Override
    public void delete(final PlanSnapshotHandle snapshotHandle) throws TeamRepositoryException {
        final IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        // The existence check guards the fetches below, which need the stored snapshot to find the
        // plan and its owning area.
        if(itemService.itemExists(snapshotHandle)) {
            IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
            PlanSnapshot snapshot = (PlanSnapshot) itemService.fetchItem(snapshotHandle, IRepositoryItemService.COMPLETE);
            IterationPlanRecord plan = (IterationPlanRecord) fetchItem(snapshot.getPlan(), IRepositoryItemService.COMPLETE);
            IProcessArea teamMemberArea = (IProcessArea) fetchItem(plan.getOwner(), IRepositoryItemService.COMPLETE);
            // No actions are passed to the constructor; getActions below supplies "delete" for the
            // advisors instead.
            AdvisableOperation operation = new AdvisableOperation("com.ibm.team.apt.server.deleteSnapshot", null, (IProcessArea)teamMemberArea) { //$NON-NLS-1$
                public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                    // Members are removed before the snapshot, and each member's roll-ups before
                    // the member, so no stored item is left pointing at a deleted one.
                    ProcessItemBaselineMember pih = fetchProcessItemInSnapshot(snapshotHandle);
                    if(pih!=null) {
                        deleteRollUps(pih);
                        itemService.deleteItem(pih);
                    }
                    // Work item members carry an estimate roll-up; deleteRollUps removes it along
                    // with any size roll-up before the member is deleted.
                    List<WorkItemBaselineMember> wbms = fetchWorkItemsInSnapshot(snapshotHandle);
                    if(wbms != null) {
                        for(WorkItemBaselineMember wbm : wbms) {
                            deleteRollUps(wbm);
                            itemService.deleteItem(wbm);
                        }
                    }
                    // Iteration members are gathered with their own typed query, and each has its
                    // roll-ups removed before the member itself.
                    List<IterationBaselineMember> ibms = fetchIterationsInSnapshot(snapshotHandle);
                    if(wbms != null) {
                        for(IterationBaselineMember ibm : ibms) {
                            deleteRollUps(ibm);
                            itemService.deleteItem(ibm);
                        }
                    }
                    
                    // The type record points to the snapshot, so it is removed before the snapshot
                    // itself.
                    PlanSnapshotType type = fetchPlanSnapshotType(snapshotHandle);
                    if(type != null)
                        itemService.deleteItem(type);
                    // The snapshot goes last, once nothing fetched above still references it.
                    itemService.deleteItem(snapshotHandle);
                    return null;
                }

				// Reports the single action "delete" to the process configuration that advises
				// this operation.
				public String[] getActions() {
					return new String[]{"delete"}; //$NON-NLS-1$
				}
				// Re-fetches the member completely to read its roll-up links, then deletes
				// whichever of the estimate and size roll-ups are present; a null handle does
				// nothing.
				private void deleteRollUps(BaselineMemberHandle handle) throws TeamRepositoryException {
					if(handle != null) {
	                    BaselineMember bm = (BaselineMember)itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
	                    if(bm.getEstimateRollUp() != null)
	                        itemService.deleteItem(bm.getEstimateRollUp());
	                    if(bm.getSizeRollUp() != null)
	                        itemService.deleteItem(bm.getSizeRollUp());
					}
                } };
                // Advice is evaluated and run is executed by the server process of the plan's
                // owning area.
                IServerProcess process = processService.getServerProcess(teamMemberArea);
                process.adviseAndExecute(operation);
            }
        }
    
    /**
     * Applies a name change and/or comment change to a working copy of the snapshot and saves it;
     * when neither flag is set the unchanged copy is still saved.
     */
    public void updateSnapshot(PlanSnapshot snapshot, String name,String comment, boolean isNameChanged, boolean isCommentChanged) throws TeamRepositoryException
    {
       IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
       // Work with working copy of snapshot     
       PlanSnapshot snapshotWorkingCopy = (PlanSnapshot) snapshot.getWorkingCopy();
       
       if(isNameChanged) {
	       // Looks for any snapshot of the same plan carrying the new name; if one is found,
	       // nothing is changed and an exception is thrown.
	       PlanSnapshotHandle duplicateSnapshot = searchSnapshots(name,snapshot.getPlan().getItemId());
	       if(duplicateSnapshot != null) {
	           // The localized message is bound with the requested name so the user sees which
	           // name is taken.
	           throw new  TeamRepositoryException (NLS.bind(Messages.getServerString("SnapshotService.SNAPSHOT_WITH_SAME_NAME_ALREADY_EXISTS"), name, new Object[0])); //$NON-NLS-1$
	           }
	       snapshotWorkingCopy.setName(name);
       }
       if(isCommentChanged) {
    	   snapshotWorkingCopy.setComment(comment);
       }
       // Saving the working copy, not the passed snapshot, is what stores the new name and
       // comment.
       itemService.saveItem(snapshotWorkingCopy);
    } 

    /**
     * Looks up the item service on each call; save and saveSnapshot use it to capture the service
     * in a final local for their inner operations.
     */
    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    /**
     * Auditable server used to run the item queries of this class.
     */
    protected IAuditableServer getAuditableServer() {
        return (IAuditableServer) getService(IAuditableServer.class);
    }
	/**
	 * Returns a new unsaved snapshot working copy; the caller fills it in before passing it to
	 * save or saveSnapshot.
	 */
	@Override
	public PlanSnapshot createPlanSnapshot() throws TeamRepositoryException {
		return (PlanSnapshot) PlansnapshotFactory.eINSTANCE.createPlanSnapshot().getWorkingCopy();
	}

	/**
	 * Returns a working copy of the type record for this plan and type, either the existing one or
	 * a new one, with the type set.
	 */
	@Override
	public PlanSnapshotType createPlanSnapshotType(String type, IItemHandle planHandle) throws TeamRepositoryException {
		PlanSnapshotType snapshotType = null;
    	// A null type, a null plan, or the type "com.ibm.team.apt.plansnapshot.regular" yields
    	// null, so regular snapshots get no type record.
    	if((type != null) && (!"com.ibm.team.apt.plansnapshot.regular".equals(type)) && (planHandle != null)){ //$NON-NLS-1$
	        IItemQuery snapshotQuery = IItemQuery.FACTORY.newInstance(BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT);
	        IPredicate planPredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.snapshot().plan()._eq(planHandle);
	        IPredicate typePredicate = BasePlanSnapshotTypeQueryModel.PlanSnapshotTypeQueryModel.ROOT.type()._eq(type);
	        snapshotQuery.filter(planPredicate._and(typePredicate));
	        snapshotQuery.setResultLimit(1);
	
	        QueryIterator<PlanSnapshotTypeHandle> iter = getAuditableServer().getItemQueryIterator(snapshotQuery, new Object[]{}, null, null);
	        try{   
	            if ( iter.hasNext(null))
	               {
	            	PlanSnapshotTypeHandle typeHandle = (PlanSnapshotTypeHandle)fetchItem(iter.next(null), IRepositoryItemService.COMPLETE);
	                // An existing record for this plan and type is reused as a working copy, so
	                // saving it later re-points that record rather than creating a second one.
	                snapshotType = (PlanSnapshotType)fetchItem(typeHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
	               }
	            else {
	            	// Only a new record needs its context set here; a reused record keeps the
	            	// context it was stored with.
	            	snapshotType = (PlanSnapshotType) PlansnapshotFactory.eINSTANCE.createPlanSnapshotType().getWorkingCopy();
	            	snapshotType.setContextId(IContext.PUBLIC);
	            }
	        }finally {
	            iter.close();
	        }
	        // The type is set on both the reused and the new record before returning.
	        snapshotType.setType(type);
    	}
        return snapshotType;
	}
	
	/**
	 * Persists a whole snapshot graph in one advisable operation. For a snapshot already stored,
	 * its old baseline members are deleted first; the snapshot is then saved, each member's
	 * roll-ups are saved and re-linked before the member, and finally the type record is linked
	 * and the old type record removed.
	 */
	@Override
	public PlanSnapshot saveSnapshot(final PlanSnapshot snapshot, final ProcessItemBaselineMember processItem, final List<WorkItemBaselineMember> workItems, final List<IterationBaselineMember> iterations,
    		final PlanSnapshotType type, final PlanSnapshotType typeToDelete) throws TeamRepositoryException
    {
        final IRepositoryItemService itemService = getRepositoryItemService();
        String[] actions = new String[] { "create" }; //$NON-NLS-1$

        IterationPlanRecord plan = (IterationPlanRecord) fetchItem(snapshot.getPlan(), IRepositoryItemService.COMPLETE);
        IProcessArea teamMemberAreaHandle = (IProcessArea) fetchItem(plan.getOwner(), IRepositoryItemService.COMPLETE);

        IProcessArea teamMemberArea = (IProcessArea)itemService.fetchItem(teamMemberAreaHandle, IRepositoryItemService.COMPLETE);
        
        AbstractPlanService.AdvisableOperationWithResult<PlanSnapshot> operation = new AbstractPlanService.AdvisableOperationWithResult<PlanSnapshot>(teamMemberArea, 
                "com.ibm.team.apt.server.saveSnapshot", //$NON-NLS-1$
                actions) {
            @Override
            protected PlanSnapshot doRun(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                	
                	// A new snapshot has no stored members yet, so the cleanup runs only when
                	// re-saving an existing one.
                	if(!snapshot.isNewItem()) {
                        // Get all the baseline members associated with the snapshot
                        List<IItemHandle> cleanItems = new ArrayList<IItemHandle>();
                        // The snapshot itself serves as the handle for the member queries,
                        // gathering iteration, work item and process-item members into one list.
                        cleanItems.addAll(fetchIterationsInSnapshot(snapshot));
                        cleanItems.addAll(fetchWorkItemsInSnapshot(snapshot));                            
                            
                        IItemHandle existingProcessItem = fetchProcessItemInSnapshot(snapshot);
                        if(existingProcessItem != null)
                        	cleanItems.add(existingProcessItem);
                            
                        // Delete all old snapshot baseline members 
                        for (IItemHandle handle:cleanItems){
                            // Deleting the member handles here removes the members; the members
                            // passed in as arguments then replace them.
                            itemService.deleteItem(handle);
                        }
                	}
                    
                	
                    // The snapshot is saved first so that every member and type record below can
                    // reference the saved version.
                    PlanSnapshot saved = (PlanSnapshot)itemService.saveItem(snapshot);
                    if(workItems!=null){   
                        for(WorkItemBaselineMember member:workItems) 
                        {
                        	// The estimate roll-up is saved before its member, and the member is
                        	// re-pointed at the saved roll-up so it references the stored item.
                        	EstimateRollUp savedEstimateRollUp = (EstimateRollUp)itemService.saveItem((EstimateRollUp)member.getEstimateRollUp());
                        	member.setEstimateRollUp(savedEstimateRollUp);
                        	member.setSnapshot(saved);   
                            itemService.saveItem(member);
                        }
                    }
                    if(iterations!=null){
                        for(IterationBaselineMember member:iterations) 
                        {
                        	// Iteration members have both roll-ups saved and re-linked, in the
                        	// same pattern as work item members.
                        	EstimateRollUp savedEstimateRollUp = (EstimateRollUp)itemService.saveItem((EstimateRollUp)member.getEstimateRollUp());
                        	member.setEstimateRollUp(savedEstimateRollUp);
                        	SizeRollUp savedSizeRollUp = (SizeRollUp)itemService.saveItem((SizeRollUp)member.getSizeRollUp());
                        	member.setSizeRollUp(savedSizeRollUp);
                        	member.setSnapshot(saved);    
                            itemService.saveItem(member);
                        }
                    }
                    // Unlike the two lists, processItem and both of its roll-ups are dereferenced
                    // without null checks, so all three are required.
                    EstimateRollUp savedEstimateRollUp = (EstimateRollUp)itemService.saveItem((EstimateRollUp)processItem.getEstimateRollUp());
                    processItem.setEstimateRollUp(savedEstimateRollUp);
                    SizeRollUp savedSizeRollUp = (SizeRollUp)itemService.saveItem((SizeRollUp)processItem.getSizeRollUp());
                    processItem.setSizeRollUp(savedSizeRollUp);
                    processItem.setSnapshot(saved);
                    itemService.saveItem(processItem);
                    // An optional type record is linked to the saved snapshot and saved after it.
                    if(type!=null)
                    {
                       type.setSnapshot(saved);   
                       itemService.saveItem(type);
                    }
                    // Here the old type record is deleted after the new one is saved, the reverse
                    // of the order used in save.
                    if(typeToDelete!=null)
                        itemService.deleteItem(typeToDelete);
                    return saved;
                } catch (TeamRepositoryException exception) {
                    // As in save, the snapshot is attached to the exception before rethrowing so
                    // the caller can tell which save failed.
                    exception.setData(snapshot);
                    throw exception;
                }
            }
        };

        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
        IServerProcess process = processService.getServerProcess(teamMemberArea);
        return AbstractPlanService.AdvisableOperationWithResult.adviseAndExecute(process, operation);
    }

	/**
	 * Counts the snapshot's work item members whose work items the work item query does not count.
	 * For example, with 10 members and a query count of 7, the result is 3.
	 */
	@Override
	public int getWorkItemsNotAccessibleCount(PlanSnapshotHandle snapshotHandle)
			throws TeamRepositoryException {
        BaseWorkItemQueryModel.WorkItemQueryModel workItemModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;
        IDataQuery dataQuery  = IDataQuery.FACTORY.newInstance(workItemModel);
        // The member list is fetched once and used both to feed the query ids and to give the
        // total.
        final List<WorkItemBaselineMember> workItemBaselineMemberList = fetchWorkItemsInSnapshot(snapshotHandle);
        final Iterator<WorkItemBaselineMember> workItemIterator = workItemBaselineMemberList.iterator();
        // The ids are streamed to _inLargeList through an IInListValueSource that walks the member
        // list's iterator, so they are never copied into a separate collection.
        IPredicate predicate = workItemModel.itemId()._inLargeList(new IInListValueSource<UUID>(){
            @Override
            public UUID next() throws TeamRepositoryException
            {
                // Each call advances the shared iterator and yields the item id of that member's
                // work item.
                IItemHandle workItemHandle = workItemIterator.next().getItem();
                return workItemHandle.getItemId();
            }
            public boolean hasNext() throws TeamRepositoryException
            {                
                return workItemIterator.hasNext();
            }
        });

       dataQuery.filter(predicate);
       // A single count of distinct work item ids is selected, so work items listed twice among
       // the members are counted once by the query but twice in the member total.
       dataQuery.select(dataQuery.countDistinct(workItemModel.id())); 
        IAuditableCommon auditableCommon = ((IWorkItemServer)getService(IWorkItemServer.class)).getAuditableCommon();
       // Only one row is requested, which is all a single aggregate count produces.
       IDataQueryPage dataQueryPage = auditableCommon.queryData(dataQuery,  new Object[0], 1, null);
       int workItemsInSnapshotCount = workItemBaselineMemberList.size();
       int accessibleWorkItemsInSnapshotCount = dataQueryPage.getRow(0).getInt(0);
       // The difference between the member total and the counted work items is returned as the
       // inaccessible count.
       int notAccessibleWorkItemsInSnapshotCount = workItemsInSnapshotCount  - accessibleWorkItemsInSnapshotCount;
       return notAccessibleWorkItemsInSnapshotCount;
	}

}
