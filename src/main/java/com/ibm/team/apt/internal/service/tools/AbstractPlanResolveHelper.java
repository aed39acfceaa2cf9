/*
 * Builds everything about one plan lazily from a plan handle and a planning item store. The plan
 * record, the settings store and the work item resolver are each fetched once and cached in
 * fields, while owner, project area, iteration and timeline are fetched again on each call.
 * Settings calls go through the store created from the record's auxiliary data. The work item
 * queries share one predicate builder, whose parameter list must be filled in the same order as
 * the query's argument slots are created. Results are drained into lists by collect, which always
 * closes the underlying iterator.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.tools.LinkInfoQueries.EndPointQuery;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Resolves a plan: the plan record, its owner, project area, iteration and timeline, its plan type
 * and plan modes, the settings stored with it, and the work items it holds: those planned for the
 * plan's iteration and filed in a category of the owner or of the team areas below it. The plan's
 * settings are text in its auxiliary data (keys of {@link PlanConfigurationStore} and
 * <code>defaultPlanMode</code>, <code>planDashboardUrl</code>, <code>restrictedScope</code>,
 * <code>fetchChildrenOnDemand</code>, <code>migrated</code>).
 * <p>
 * Subclasses give the services and the contributor; the constructors call neither, so a subclass
 * may set up what they need after <code>super(...)</code>.
 */
public abstract class AbstractPlanResolveHelper implements IServiceProvider {

    /**
     * A work item of a plan as the plan item queries read it.
     */
    public static class PlanItemInfo {
        /**
         * The item handle carries both item id and state id, so it names the exact state that the
         * query read.
         */
        public final IWorkItemHandle handle;
        public final String summary;
        public final int id;
        public final IProjectAreaHandle projectAreaHandle;
        public final Identifier<IState> status;
        public final String workItemType;

        public PlanItemInfo(IWorkItemHandle handle, String summary, int id, IProjectAreaHandle projectArea, Identifier<IState> state, String workItemType) {
            this.handle = handle;
            this.summary = summary;
            this.id = id;
            this.projectAreaHandle = projectArea;
            this.status = state;
            this.workItemType = workItemType;
        }
    }

    /** Reads plan items: item id, state id, summary, number, project area, state, type. */
    private static final ISelector<PlanItemInfo> PLAN_ITEM_SELECTOR = new ISelector<PlanItemInfo>() {
        // The column order here is a contract: createWorkItemInfo reads the row by these
        // positions, 0 through 6.
        public void select(IDataQuery query, WorkItemQueryModel model) {
            query.select(model.itemId(), model.stateId(), model.summary(), model.id(), model.projectArea().itemId(), model.internalState(), model.workItemType());
        }

        public IPredicate updatePredicate(IPredicate predicate, List<Object> parameters, WorkItemQueryModel model) {
            // Adds no filter of its own, so the query's predicate is used unchanged.
            return predicate;
        }

        public PlanItemInfo createWorkItemInfo(IDataRow row) {
            // Columns 0 and 1 give the item id and the state id of the work item handle.
            IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(row.getUUID(0), row.getUUID(1));
            // The project area handle is built from its item id alone, with no state id.
            IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(row.getUUID(4), null);
            // Columns 2 to 6 give summary, number, project area, state and type, in the order
            // select listed them.
            return new PlanItemInfo(handle, row.getString(2), row.getInt(3), projectArea, Identifier.create(IState.class, row.getString(5)), row.getString(6));
        }
    };

    /**
     * Set once and never changed. Every lazily fetched plan value starts from it.
     */
    private final IIterationPlanRecordHandle fPlanHandle;
    private final IPlanningItemStore fItemStore;
    /**
     * May be null after construction. getWorkItemResolver fills it on first use.
     */
    private WorkItemResolver fWorkItemResolver;
    /**
     * Cache for getPlanRecord; null until the first fetch.
     */
    private IIterationPlanRecord fPlan;
    /**
     * Cache for getStore; null until the plan's settings are first read.
     */
    private IStore fStore;

    public AbstractPlanResolveHelper(IIterationPlanRecordHandle planHandle, IPlanningItemStore itemStore) throws TeamRepositoryException {
        // Leaves the work item resolver null, so it is created from the work item server on first
        // use.
        this(planHandle, null, null, itemStore, null);
    }

    public AbstractPlanResolveHelper(IIterationPlanRecordHandle planHandle, ProcessItemResolver processItemResolver, WorkItemResolver workItemResolver,
            IPlanningItemStore itemStore, PerfMeter perfMeter) throws TeamRepositoryException {
        // Only fields are stored here, and no abstract method is called, which lets subclasses
        // prepare their services after super(...).
        fPlanHandle = planHandle;
        fWorkItemResolver = workItemResolver;
        fItemStore = itemStore;
    }

    public abstract <T> T getService(Class<T> serviceClass);

    public abstract IContributorHandle getAuthenticatedContributor();

    public IPlanningItemStore getItemStore() {
        return fItemStore;
    }

    public WorkItemResolver getWorkItemResolver() {
        if (fWorkItemResolver == null) {
            // Built on first use from the subclass's work item server, then reused for all later
            // calls.
            fWorkItemResolver = new WorkItemResolver(getService(IWorkItemServer.class));
        }
        return fWorkItemResolver;
    }

    private IIterationPlanService getIterationPlanService() {
        return getService(IIterationPlanService.class);
    }

    // --- the plan and the items it refers to

    public IIterationPlanRecord getPlanRecord() throws TeamRepositoryException {
        if (fPlan == null) {
            // Fetched once per helper. Later changes to the stored record are not seen through
            // this helper.
            fPlan = (IIterationPlanRecord) fItemStore.fetchCompleteItem(fPlanHandle, null);
        }
        return fPlan;
    }

    /** The plan's owner. */
    public IProcessArea getProcessArea() throws TeamRepositoryException {
        // Not cached: each call fetches the owner again.
        return (IProcessArea) fItemStore.fetchCompleteItem(getPlanRecord().getOwner(), null);
    }

    public IProjectArea getProjectArea() throws TeamRepositoryException {
        IProcessArea owner = getProcessArea();
        // A project area owner is its own project area. A team area owner's project area needs one
        // more fetch.
        return owner instanceof IProjectArea ? (IProjectArea) owner : (IProjectArea) fItemStore.fetchCompleteItem(owner.getProjectArea(), null);
    }

    public IIteration fetchIteration() throws TeamRepositoryException {
        return (IIteration) fItemStore.fetchCompleteItem(getPlanRecord().getIteration(), null);
    }

    public IDevelopmentLine fetchDevelopmentLine() throws TeamRepositoryException {
        // Needs two fetches, first the iteration and then the timeline that the iteration refers
        // to.
        return (IDevelopmentLine) fItemStore.fetchCompleteItem(fetchIteration().getDevelopmentLine(), null);
    }

    private IPlanningItemStore.IPlanningProcessStore getProcessStore() throws TeamRepositoryException {
        // Configuration lookups are resolved in the project area's process, even when the plan is
        // owned by a team area.
        return fItemStore.getProcessStore(getProjectArea(), null);
    }

    /** A record that names no plan type (a version-2 plan) has the configuration's first plan type. */
    public IPlanType getPlanType() throws TeamRepositoryException {
        if (getPlanRecord().getPlanType() == null) {
            List<IPlanType> planTypes = getIterationPlanService().findConfigurationElements2(IPlanType.class, getProcessStore(), null);
            // Returns null when the configuration defines no plan type at all.
            return planTypes.isEmpty() ? null : planTypes.get(0);
        }
        return getIterationPlanService().findConfigurationElement2(IPlanType.class, getPlanRecord().getPlanType(), getProcessStore(), null);
    }

    public IComplexityAttribute getComplexityAttribute() throws TeamRepositoryException {
        return getIterationPlanService().findComplexityAttribute2(getProjectArea(), fItemStore, null);
    }

    /**
     * The owner and, when the owner is a team area, the team areas below it.
     */
    public List<IProcessArea> fetchIncludedTeamMemberAreas() throws TeamRepositoryException {
        List<IProcessArea> result = new ArrayList<IProcessArea>();
        // Each area is fetched completely, in the order the handle set returns them.
        for (IProcessAreaHandle area : fetchIncludedTeamMemberAreaHandles()) {
            result.add((IProcessArea) fItemStore.fetchCompleteItem(area, null));
        }
        return result;
    }

    public ItemSet<IProcessAreaHandle> fetchIncludedTeamMemberAreaHandles() throws TeamRepositoryException {
        ItemSet<IProcessAreaHandle> result = new ItemHashSet<IProcessAreaHandle>();
        IProcessArea owner = getProcessArea();
        result.add((IProcessAreaHandle) owner.getItemHandle());
        // Only a team area owner brings in sub-areas. A project area owner yields a set holding
        // just itself.
        if (owner instanceof ITeamAreaHandle) {
            ITeamAreaHierarchy hierarchy = getProjectArea().getTeamAreaHierarchy();
            List<ITeamAreaHandle> todo = new ArrayList<ITeamAreaHandle>(hierarchy.getChildren((ITeamAreaHandle) owner));
            while (!todo.isEmpty()) {
                ITeamAreaHandle teamArea = todo.remove(0);
                // Walks the hierarchy breadth first, and add returns false for an area already in
                // the set, so that area is not expanded again. Example: owner T with children A
                // and B, and A with child C, gives {T, A, B, C}.
                if (result.add(teamArea)) {
                    todo.addAll(hierarchy.getChildren(teamArea));
                }
            }
        }
        return result;
    }

    // --- the settings stored with the plan

    private IStore getStore() throws TeamRepositoryException {
        if (fStore == null) {
            // Created once from the record's auxiliary data and shared by every settings getter.
            fStore = IStore.FACTORY.createStore(getPlanRecord().getAuxiliaryData(), getService(IAuditableServer.class), null);
        }
        return fStore;
    }

    public boolean fetchAlwaysLoadAllExecutionItems() throws TeamRepositoryException {
        // A new PlanConfigurationStore is wrapped around the same cached store on each call, so
        // nothing is read twice from the repository.
        return new PlanConfigurationStore(getStore()).isAlwaysLoadExecutionItems();
    }

    public String fetchRankingMode() throws TeamRepositoryException {
        return new PlanConfigurationStore(getStore()).getRankingMode();
    }

    /** The plan's own default plan mode, else its plan type's. */
    public String fetchDefaultPlanMode() throws TeamRepositoryException {
        String planMode = getStore().get("defaultPlanMode"); //$NON-NLS-1$
        // The plan type is looked up only when the plan stores no mode. A stored "x" returns "x".
        // With no stored mode, the plan type's default is returned, or null when there is no plan
        // type.
        IPlanType planType = planMode == null ? getPlanType() : null;
        return planType != null ? planType.getDefaultPlanMode() : planMode;
    }

    public String fetchPlanDashboardUrl() throws TeamRepositoryException {
        return getStore().get("planDashboardUrl"); //$NON-NLS-1$
    }

    /** The scope expression that restricts the plan's items, or null. */
    public String fetchRestrictedScope() throws TeamRepositoryException {
        return getStore().get("restrictedScope"); //$NON-NLS-1$
    }

    public boolean isFetchChildrenOnDemand() throws TeamRepositoryException {
        // A missing key gives false, because Boolean.parseBoolean(null) is false.
        return Boolean.parseBoolean(getStore().get("fetchChildrenOnDemand")); //$NON-NLS-1$
    }

    public boolean isMigrated() throws TeamRepositoryException {
        return Boolean.parseBoolean(getStore().get("migrated")); //$NON-NLS-1$
    }

    /** The plan mode of the id (of the plan type or shared), or null. */
    public IPlanModeDescription fetchPlanView(String planModeId) throws TeamRepositoryException {
        // A null id returns null without a configuration lookup.
        return planModeId == null ? null : getIterationPlanService().findConfigurationElement2(IPlanModeDescription.class, planModeId, getProcessStore(), null);
    }

    public IPlanModeDescription fetchDefaultPlanView() throws TeamRepositoryException {
        return fetchPlanView(fetchDefaultPlanMode());
    }

    // --- the work items of the plan

    /**
     * The items planned for the plan's iteration and filed in a category of the included team
     * member areas; with <code>alwaysLoadExecutionItems</code>, the execution items (those not of
     * a top-level type) of the iteration whatever their category.
     */
    protected IPredicate createWorkItemIteratorPredicate(boolean alwaysLoadExecutionItems, WorkItemQueryModel model, IDataQuery query, List<Object> params)
            throws TeamRepositoryException {
        // Parameters are matched to argument slots by position. The iteration goes first because
        // the target argument below is the first slot created.
        params.add(getPlanRecord().getIteration());
        IPredicate predicate = model.target()._eq(query.newItemHandleArg());
        List<IItemHandleInputArg> categoryArgs = new ArrayList<IItemHandleInputArg>();
        for (IProcessArea area : fetchIncludedTeamMemberAreas()) {
            for (ICategory category : getWorkItemResolver().fetchCategories(area, getService(IAuditableServer.class))) {
                // Each category adds its parameter and its slot in the same step, so both lists
                // stay aligned however many categories there are.
                params.add(category.getItemHandle());
                categoryArgs.add(query.newItemHandleArg());
            }
        }
        IPredicate inCategories = model.category()._in(categoryArgs.toArray());
        // Execution items are those whose type is not top level. Their condition is ORed with the
        // category test, so they are loaded whatever their category.
        if (alwaysLoadExecutionItems) {
            Set<String> topLevelTypes = getWorkItemResolver().fetchTopLevelItemTypes(getProjectArea(), fItemStore).getWorkItemTypes();
            // The type names are appended after all category parameters, matching the order in
            // which the string slots are created below.
            params.addAll(topLevelTypes);
            List<Object> typeArgs = new ArrayList<Object>();
            for (int i = 0; i < topLevelTypes.size(); i++) {
                typeArgs.add(query.newStringArg());
            }
            // Example: with top-level types {story, epic}, a task planned for the iteration is
            // included even when it is filed outside the team's categories.
            inCategories = inCategories._or(model.workItemType()._in(typeArgs.toArray())._not());
        }
        // The iteration condition always applies, whichever way the category and type test is met.
        return predicate._and(inCategories);
    }

    /** Iterates the plan's items, each row read by the selector. */
    public <T> DataRowIterator<T> createWorkItemInfoIterator(ISelector<T> selector) throws TeamRepositoryException {
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(WorkItemQueryModel.ROOT);
        List<Object> params = new ArrayList<Object>();
        // The selector chooses the columns before the predicate is built. It may then extend both
        // the predicate and the parameter list before the filter is set.
        selector.select(query, WorkItemQueryModel.ROOT);
        IPredicate predicate = createWorkItemIteratorPredicate(fetchAlwaysLoadAllExecutionItems(), WorkItemQueryModel.ROOT, query, params);
        query.filter(selector.updatePredicate(predicate, params, WorkItemQueryModel.ROOT));
        return new DataRowIterator<T>(selector, getService(IServerQueryService.class), query, params);
    }

    public Collection<PlanItemInfo> fetchPlanItems2() throws TeamRepositoryException {
        // collect drains all rows and closes the iterator even if reading fails.
        return collect(createWorkItemInfoIterator(PLAN_ITEM_SELECTOR));
    }

    /**
     * The plan's items whose value of the field is at or after the time.
     */
    public List<IWorkItemHandle> fetchCoreWorkItemHandles(final IDateTimeField field, final Timestamp since, boolean alwaysLoadExecutionItems)
            throws TeamRepositoryException {
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(WorkItemQueryModel.ROOT);
        // Only the item id is selected, which is why the anonymous selector's select adds nothing
        // and its row reader uses column 0.
        query.select(WorkItemQueryModel.ROOT.itemId());
        List<Object> params = new ArrayList<Object>();
        IPredicate predicate = createWorkItemIteratorPredicate(alwaysLoadExecutionItems, WorkItemQueryModel.ROOT, query, params);
        // Without a time, no date condition is added and all of the plan's items are returned.
        // With one, the comparison is inclusive.
        if (since != null) {
            params.add(since);
            // The date parameter is added after everything the predicate builder added, matching
            // the order of its slot.
            predicate = predicate._and(field._gtOrEq(query.newDateTimeArg()));
        }
        query.filter(predicate);
        return collect(new DataRowIterator<IWorkItemHandle>(new ISelector<IWorkItemHandle>() {
            public void select(IDataQuery dataQuery, WorkItemQueryModel model) {
            }

            public IPredicate updatePredicate(IPredicate p, List<Object> parameters, WorkItemQueryModel model) {
                return p;
            }

            public IWorkItemHandle createWorkItemInfo(IDataRow row) {
                // Handles are built without a state id, because only the item id was selected.
                return (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(row.getUUID(0), null);
            }
        }, getService(IServerQueryService.class), query, params));
    }

    /** The parents, grand-parents, ... of the plan items that are not plan items themselves. */
    public Collection<PlanItemInfo> fetchParentsForPlanItemInfos(Collection<PlanItemInfo> planItems) throws TeamRepositoryException {
        List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();
        for (PlanItemInfo info : planItems) {
            // Only the handles are needed, because parent links are looked up by work item.
            handles.add(info.handle);
        }
        return fetchParentsForPlanItems(handles);
    }

    /** The parents, grand-parents, ... of the work items that are not among them. */
    public Collection<PlanItemInfo> fetchParentsForPlanItems(Collection<IWorkItemHandle> planItems) throws TeamRepositoryException {
        // Seeded with the given items so that none of them is reported as a parent, and so that
        // links leading back to them are not followed again.
        final Set<UUID> known = new LinkedHashSet<UUID>();
        for (IWorkItemHandle handle : planItems) {
            known.add(handle.getItemId());
        }
        final Set<UUID> parents = new LinkedHashSet<UUID>();
        List<IWorkItemHandle> children = new ArrayList<IWorkItemHandle>(planItems);
        // Climbs one level per round, querying the parent links of the last round's new parents.
        // It stops when a round finds none. Example: for {X} with parent P and P's parent Q, the
        // rounds are [X], [P], [Q], [] and the result is {P, Q}.
        while (!children.isEmpty()) {
            final List<IWorkItemHandle> found = new ArrayList<IWorkItemHandle>();
            new EndPointQuery<IWorkItemHandle>(LinkQueryDescriptor.WORK_ITEM_PARENT, null) {
                @Override
                protected Object getQueryParameter(IWorkItemHandle value) {
                    return value;
                }

                @Override
                protected void accept(LinkInfo linkInfo) {
                    IWorkItemHandle parent = linkInfo.getTarget();
                    // known.add is false for an item already seen, so a cycle or a parent shared
                    // by two children is visited only once.
                    if (known.add(parent.getItemId())) {
                        parents.add(parent.getItemId());
                        found.add(parent);
                    }
                }
            }.execute(getService(IAuditableServer.class), children);
            children = found;
        }
        // Skips the query when there are no parents, since the membership test would have no
        // arguments.
        if (parents.isEmpty()) {
            return Collections.emptyList();
        }
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(WorkItemQueryModel.ROOT);
        PLAN_ITEM_SELECTOR.select(query, WorkItemQueryModel.ROOT);
        List<Object> params = new ArrayList<Object>();
        List<IUUIDInputArg> args = new ArrayList<IUUIDInputArg>();
        // One UUID slot per parent, with parameters added in the same order as the slots.
        for (UUID parent : parents) {
            params.add(parent);
            args.add(query.newUUIDArg());
        }
        query.filter(WorkItemQueryModel.ROOT.itemId()._in(args.toArray()));
        // Keyed by item id, which keeps the query's row order and collapses any repeated row for
        // the same item.
        Map<UUID, PlanItemInfo> infos = new LinkedHashMap<UUID, PlanItemInfo>();
        for (PlanItemInfo info : collect(new DataRowIterator<PlanItemInfo>(PLAN_ITEM_SELECTOR, getService(IServerQueryService.class), query, params))) {
            infos.put(info.handle.getItemId(), info);
        }
        return infos.values();
    }

    private static <T> List<T> collect(DataRowIterator<T> rows) throws TeamRepositoryException {
        List<T> result = new ArrayList<T>();
        try {
            while (rows.hasNext()) {
                result.add(rows.next());
            }
        } finally {
            // Closing in finally releases the query's resources even when hasNext or next throws.
            rows.close();
        }
        return result;
    }
}
