/*
 * Computes progress figures for iteration plans and for single work items by feeding work item
 * data into JavaScript progress objects that run inside one lazily created script environment. For
 * plans, computeProgressForPlans can first total each plan's member working time, split into time
 * already worked and time left, and seeds one progress information object per plan with those
 * totals; each plan's work items then stream one at a time into a script-side computer. For work
 * items, each item is resolved with its descendants along a hierarchy link, optionally filtered by
 * plan group, and computed in a single collection call; the result is attached to the item. An
 * accessor built per call turns WorkItemInfo rows into durations, complexity values and resolved
 * state for the script side. Every service is looked up through the wrapped provider on each use.
 */
package com.ibm.team.apt.internal.service.progress;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.api.common.planning.IProgressItemAccessor;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorResourceDetails;
import com.ibm.team.apt.common.resource.IResourcePlanningService;
import com.ibm.team.apt.common.resource.IWorkLocationDefinition;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.common.resource.ResourcePlanningUtils;
import com.ibm.team.apt.internal.common.GenericOutOfOfficeTimeSpan;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.JSUtils;
import com.ibm.team.apt.internal.common.PlanItemAttributes;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.WorkItemEstimator;
import com.ibm.team.apt.internal.common.WorktimeScheduler;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.resource.dto.DTO_ContributorInfo;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.apt.internal.common.util.ItemAwareMap;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.JSAPTUtils;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.DataRowIterator;
import com.ibm.team.apt.internal.service.tools.GroupIdProviderFactory;
import com.ibm.team.apt.internal.service.tools.IServiceProvider;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.apt.internal.service.tools.LinkMode;
import com.ibm.team.apt.internal.service.tools.LinkQueryDescriptor;
import com.ibm.team.apt.internal.service.tools.PlanItemInfoNode;
import com.ibm.team.apt.internal.service.tools.PlanItemInfoNodeSelector;
import com.ibm.team.apt.internal.service.tools.WorkItemDescendantsPair;
import com.ibm.team.apt.internal.service.tools.WorkItemInfo;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.ScriptUtilities;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DefaultDojoEnvironment;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Delegates service lookups to the provider given at construction and holds one script environment
 * that every computation shares until deactivate clears it.
 */
@SuppressWarnings("restriction")
public class PlanProgressService implements IServiceProvider {
    /**
     * Separator for the parts of a view mode's "attribute" parameter; the last part is read as the
     * link type and the one before it as the link direction.
     */
    private static final String LINK_PART_DELIMITER = "/";
    /**
     * Direction part that selects LinkMode.TARGET; any other value in that position selects
     * LinkMode.SOURCE.
     */
    private static final String TARGET = "target";
    /**
     * Offsets are counted back from the end of the split parts: 1 picks the last part (link type)
     * and 2 the second-to-last (link mode).
     */
    private static final int LINK_TYPE_OFFSET = 1;
    private static final int LINK_MODE_OFFSET = 2;

    /**
     * Created on first use by getScriptEnvironment and set back to null by deactivate, so the next
     * computation builds a fresh one.
     */
    private IScriptEnvironment fScriptEnvironment = null;
    /**
     * All service lookups, including those made by the nested PlanResolveHelper, go to this
     * provider.
     */
    private IServiceProvider fServiceProvider = null;

    public PlanProgressService(IServiceProvider serviceProvider) {
        fServiceProvider = serviceProvider;
    }
    
    @Override
    public <T> T getService(Class<T> type) {
        return fServiceProvider.getService(type);
    }
    
    /**
     * Wraps the single resolver in a one-element list so the batch path does the work; results
     * come back in resolver order, so index 0 is this plan's.
     */
    public IProgressInformation computeProgressForPlan(AbstractPlanResolveHelper planResolver, boolean includeAdditionalInfo) throws TeamRepositoryException {
        List<AbstractPlanResolveHelper> planResolvers = new ArrayList<AbstractPlanResolveHelper>(1);
        planResolvers.add(planResolver);

        return computeProgressForPlans(planResolvers, includeAdditionalInfo).get(0);
    }
    
    /**
     * Returns one progress object per resolver, in the same order. When includeAdditionalInfo is
     * false no contributor data is fetched and each object is created with -1 for both real-time
     * arguments, the same pair used for a plan whose iteration lacks a start or end date.
     */
    public List<IProgressInformation> computeProgressForPlans(List<AbstractPlanResolveHelper> planResolvers, boolean includeAdditionalInfo) throws TeamRepositoryException {
        List<RealTimePair> realTimes = null;
        if (includeAdditionalInfo) {
            // Returns one pair per resolver in list order, so index i below matches
            // planResolvers.get(i).
            realTimes  = calculateWorkTime(planResolvers);
        }
        // One environment serves all plans, while each plan gets its own progress information and
        // its own computer instance.
        IScriptEnvironment environment = getScriptEnvironment();
        List<IProgressInformation> result = new ArrayList<IProgressInformation>(planResolvers.size());
        for (int i=0; i<planResolvers.size(); i++) {
            AbstractPlanResolveHelper planResolver = planResolvers.get(i);
            RealTimePair realTime = realTimes != null ? realTimes.get(i) : null;
            // realTime is only read when realTimes is non-null, so the -1 defaults apply exactly
            // when the extra info was not requested.
            IProgressInformation progressInformation = newProgressInformation(environment, realTimes != null ? realTime.fRealTimeDone : -1L, realTimes != null ? realTime.fRealTimeLeft : -1L);
            computeProgressForPlan(planResolver, planResolver.getProcessArea(), progressInformation, environment);
            result.add(progressInformation);
        }
        return result;
    }
    
    /**
     * Working time already past and working time still left, in the units returned by
     * WorktimeScheduler.calculateWorkingTime; summed first per contributor, then per plan.
     */
    private static class RealTimePair {
        long fRealTimeDone;
        long fRealTimeLeft;
        
        public RealTimePair(long realTimeDone, long realTimeLeft) {
            super();
            fRealTimeDone = realTimeDone;
            fRealTimeLeft = realTimeLeft;
        }
    }
    
    /**
     * Batches the resource lookup: takes the earliest start and latest end over all plans with
     * both dates set, plus the union of members of those plans' process areas, and fetches
     * contributor info once for that whole span. Example: plans covering day 1 to 14 and day 10 to
     * 31 give one fetch for day 1 to 31. A second pass then computes each plan against the shared
     * map.
     */
    private List<RealTimePair> calculateWorkTime(List<AbstractPlanResolveHelper> planResolvers) throws TeamRepositoryException {
        // get resolved contributors with details
        Date superStartDate = null;
        Date superEndDate = null;
        ItemSet<IContributorHandle> contributors = new ItemHashSet<IContributorHandle>();
        for (AbstractPlanResolveHelper planResolver : planResolvers) {
            IIteration iteration = planResolver.fetchIteration();
            Date start = iteration.getStartDate();
            Date end = iteration.getEndDate();

            // Plans missing either date add neither to the span nor to the contributor set; the
            // per-plan calculation returns -1, -1 for them.
            if (start != null && end != null) {
                if (superStartDate == null || superStartDate.after(start)) {
                    superStartDate = start;
                }
                if (superEndDate == null || superEndDate.before(end)) {
                    superEndDate = end;
                }
                
                IProcessArea processArea = planResolver.getProcessArea();
                IContributorHandle[] handles = processArea.getMembers();
                for (IContributorHandle contributor : handles) {
                    contributors.add(contributor);
                }
            }
        }
        ItemAwareMap<IContributorHandle, DTO_ContributorInfo> resolvedContributors = new ItemHashMap<IContributorHandle, DTO_ContributorInfo>();
        // When no plan had both dates or no members were found, the map stays empty and no
        // resource service call is made.
        if (superStartDate != null && superEndDate != null && contributors.size() > 0) {
            IContributorHandle[] contributorsArray = contributors.toArray(new IContributorHandle[contributors.size()]);
            DTO_ContributorInfo[] contributorInfos = getResourcePlanningService().fetchContributorInfo2(
                        contributorsArray,
                        new Timestamp(superStartDate.getTime()),
                        new Timestamp(superEndDate.getTime()),
                        null,
                        false);
            // Pairs infos with handles by index, so the returned array is taken to line up with
            // contributorsArray.
            for (int i=0; i<contributorsArray.length; i++) {
                resolvedContributors.put(contributorsArray[i], contributorInfos[i]);
            }
        }
        
        // calculate worktimes
        List<RealTimePair> result = new ArrayList<RealTimePair>();
        // Each plan is computed against the same resolved map, so the per-plan pass makes no
        // further contributor fetches.
        for (AbstractPlanResolveHelper planResolver : planResolvers) {
            result.add(calculateWorkTime(planResolver, resolvedContributors));
        }
        return result;
    }
    
    /**
     * Sums, over the members of the plan's process area, each member's worked and remaining time
     * within the iteration's dates. Each member's work details are narrowed first to this process
     * area and the iteration's development line, then to entries that overlap the iteration, and
     * the member's work location is picked by a fallback chain before scheduling.
     */
    private RealTimePair calculateWorkTime(AbstractPlanResolveHelper planResolver, ItemAwareMap<IContributorHandle, DTO_ContributorInfo> resolvedContributors) throws TeamRepositoryException {
        IIteration iteration = planResolver.fetchIteration();
        Date start = iteration.getStartDate();
        Date end = iteration.getEndDate();

        if (start == null || end == null) {
            // Without both dates no working span exists, so the plan reports -1 for both values.
            return new RealTimePair(-1, -1);
        }

        IProcessArea processArea = planResolver.getProcessArea();
        // The process area's work location serves as a fallback for members whose own contributor
        // details carry none.
        IWorkLocationDefinition processAreaDefinition = getResourcePlanningService().findWorkLocation(processArea);

        // A single "now" is taken so every member's time is split into done and left at the same
        // instant.
        Date now = new Date();
        long realTimeDone = 0;
        long realTimeLeft = 0;
        for (IContributorHandle contributor : processArea.getMembers()) {
            DTO_ContributorInfo info = resolvedContributors.get(contributor);
            // The map was filled for every member of every plan with both dates, which covers this
            // plan because its dates passed the check above.
            List<IWorkResourceDetails> relevantDetails = findWorkResourceDetails(info.getWorkDetails(), processArea, iteration.getDevelopmentLine());
            List<IWorkResourceDetails> filteredRelevantDetails = filterResourceDetails(relevantDetails, start, end);
            // Guarantees the scheduler gets at least one detail: members with details for this
            // area and line but none overlapping the iteration get a customized entry with
            // assignment 0, and members with no such details get a non-customized default entry.
            if (filteredRelevantDetails.isEmpty()) {
                if (!relevantDetails.isEmpty()) {
                    // add out-of-office details
                    WorkResourceDetails workingCopy = (WorkResourceDetails) IWorkResourceDetails.ITEM_TYPE.createItem();
                    workingCopy.setOwner(processArea);
                    workingCopy.setDevelopmentLine(iteration.getDevelopmentLine());
                    workingCopy.setContributor(contributor);
                    workingCopy.setCustomized(true);
                    workingCopy.setAssignment(0);
                    filteredRelevantDetails.add(workingCopy);
                } else {
                    // add default details
                    WorkResourceDetails workingCopy = (WorkResourceDetails) IWorkResourceDetails.ITEM_TYPE.createItem();
                    workingCopy.setOwner(processArea);
                    workingCopy.setDevelopmentLine(iteration.getDevelopmentLine());
                    workingCopy.setContributor(contributor);
                    workingCopy.setCustomized(false);
                    filteredRelevantDetails.add(workingCopy);
                }
            }
            
            // Work location precedence: the contributor's own resource details first, then a clone
            // of the process area's location, then the location carried in the contributor info.
            IWorkLocationDefinition definition = null; 
            IContributorResourceDetails details = info.getContributorDetails();
            if (details != null) {
                definition = details.getWorkLocation();
            }

            if (definition == null && processAreaDefinition != null) {
                definition = ResourcePlanningUtils.clone(processAreaDefinition);
            }
            
            if (definition == null) {
                definition = info.getWorkLocation();
            }
            
            // The member's pair is added to the running totals, so the plan result is the sum over
            // all members.
            RealTimePair realTime = calculateWorkTime(now, definition, filteredRelevantDetails, info.getAbsences(), start, end);
            realTimeDone += realTime.fRealTimeDone;
            realTimeLeft += realTime.fRealTimeLeft;
        }
        return new RealTimePair(realTimeDone, realTimeLeft);
    }
    
    /**
     * Builds a scheduler from the work location and details, books every absence as out-of-office
     * time, then measures total working time over start to end and remaining time from the later
     * of now and start. Done is total minus remaining, floored at 0. Example: total 80 and
     * remaining 30 give done 50, left 30; if now is before start, remaining equals total and done
     * is 0; if now is past end, remaining is 0 and done equals total.
     */
    @SuppressWarnings("boxing")
	private RealTimePair calculateWorkTime(Date now, 
            IWorkLocationDefinition definition, 
            List<IWorkResourceDetails> details, 
            List<IContributorAbsence> absences,
            Date start, 
            Date end) throws TeamRepositoryException {

        long realTimeDone = 0;
        long realTimeLeft = 0;
        
        WorktimeScheduler scheduler = new WorktimeScheduler(definition, details.toArray(new IWorkResourceDetails[details.size()]));
        for (IContributorAbsence absence : absences) {
            // Absences must be booked before the time calculations below so they are excluded from
            // both totals.
            scheduler.addBookedTime(new GenericOutOfOfficeTimeSpan(absence.getStartDate(), absence.getEndDate()));
        }
        long workTime = calculateWorkTime(scheduler, start, end);
        long remainingWorkTime = calculateRemainingWorkTime(now, scheduler, start, end);
        // Floored at 0 so the done value is never negative.
        realTimeDone = Math.max(0, workTime - remainingWorkTime);
        realTimeLeft = remainingWorkTime;
        return new RealTimePair(realTimeDone, realTimeLeft);
    }

    /**
     * Streams the plan's work items one at a time into a script-side computer. When a complexity
     * attribute is configured, its definition is resolved through the process store of this
     * process area and the matching work item attribute is looked up in the project area, so the
     * accessor can read and translate complexity values.
     */
    private void computeProgressForPlan(AbstractPlanResolveHelper planResolver, IProcessArea processArea, IProgressInformation progressInformation, IScriptEnvironment environment) throws TeamRepositoryException {
        IAttribute attribute = null;
        IComplexityAttribute complexityAttribute = planResolver.getComplexityAttribute();
        if (complexityAttribute != null) {
            IPlanningItemStore.IPlanningProcessStore process = planResolver.getItemStore().getProcessStore(processArea, null);
            IAttributeDefinitionDescriptor attributeDesc = 
                    (IAttributeDefinitionDescriptor) getIterationPlanService().findConfigurationElement2(
                            IAttributeDefinitionDescriptor.class, 
                            complexityAttribute.getAttributeId(), 
                            process, 
                            null);
            attribute = getWorkItemServer().findAttribute(
                    processArea.getProjectArea(), 
                    PlanItemAttributes.getAttributeId(attributeDesc).getStringIdentifier(), 
                    null);
        }
            
        IProgressItemAccessor<WorkItemInfo> itemAccessor = 
                getProgressItemAccessor(attribute, planResolver.getWorkItemResolver(), 
                planResolver.getProjectArea(), 
                planResolver.getItemStore());
        // The computer writes its results into progressInformation, which the caller returns after
        // both passes.
        Scriptable computer = newProgressComputer(environment, itemAccessor, progressInformation);

        // Complexity-aware loading is used only for release plans that have a complexity
        // attribute.
        boolean useComplexity = planResolver.getPlanType().getPlanItems().isReleasePlan() && complexityAttribute != null;
        Set<UUID> visited = new HashSet<UUID>();
        if (useComplexity) {
            // The first pass loads items with a selector that includes the attribute, and records
            // each item id so the second pass does not count it again.
            DataRowIterator<WorkItemInfo> iter = planResolver.createWorkItemInfoIterator(new WorkItemInfo.Selector(attribute));
            try {
                while (iter.hasNext()) {
                    WorkItemInfo info = iter.next();
                    compute(environment, computer, info);
                    visited.add(info.getHandle().getItemId());
                }
            } finally {
                // Closing in finally releases the iterator even if a script call throws.
                iter.close();
            }
        }
        // A second, plain pass runs when complexity is not used, or when the attribute is not
        // built in; items already seen in the first pass are skipped so each item is fed once. If
        // complexity is used but the attribute is built in or was not found, the first pass alone
        // covers the plan.
        if (!useComplexity || (attribute != null && !attribute.isBuiltIn())) {
            DataRowIterator<WorkItemInfo> iter = planResolver.createWorkItemInfoIterator(new WorkItemInfo.Selector());
            try {
                while (iter.hasNext()) {
                    WorkItemInfo info = iter.next();
                    if (!visited.contains(info.getHandle().getItemId())) {
                        compute(environment, computer, info);
                    }
                }
            } finally {
                iter.close();
            }
        }
    }


    /**
     * Fetches only the project area property to scope the computation, then delegates to the list
     * version with a single handle. With excludeThisInfo true, only the item's descendants
     * contribute, not the item itself.
     */
    public IProgressInformationDetailed computeProgressForWorkItem(IWorkItemHandle workItemHandle, 
                                                                    WorkItemResolver workItemResolver, 
                                                                    boolean excludeThisInfo,
                                                                    IPlanningItemStore itemStore)
            throws TeamRepositoryException {
        IWorkItem workItem = (IWorkItem) itemStore.fetchItem(workItemHandle, new String[] { IWorkItem.PROJECT_AREA_PROPERTY }, null);
        IProjectAreaHandle projectAreaHandle = workItem.getProjectArea();
        List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
        workItemHandles.add(workItemHandle);
        return (IProgressInformationDetailed) computeProgressForWorkItems(workItemHandles, workItemResolver, excludeThisInfo, projectAreaHandle, itemStore).get(0);
    }

    /**
     * Chooses the link used to walk the item hierarchy; the default is the parent work item link
     * in TARGET mode. For the three named view modes the first "attribute" parameter is split on
     * "/": with at least two parts, the last is the link type and the second-to-last picks the
     * mode. Example: "a/target/linkX" gives linkX with TARGET, "a/source/linkX" gives linkX with
     * SOURCE; a null value or a single part keeps the default.
     */
    private LinkQueryDescriptor getHierarchyLinkDescriptor(IPlanModeDescription planView) {
        String linkType = "com.ibm.team.workitem.linktype.parentworkitem";
        LinkMode linkMode = LinkMode.TARGET;
        IViewModeDescription viewmode = planView.getViewMode();
        String implementationName = viewmode != null ? viewmode.getImplementationName() : null;
        /*
         * XXX: this method depends on the implementation of the 
         *  provided viewmode having a parameter with attribute.
         * 
         * This would be a problem for custom view modes that do it
         * differently. Those modes will get the default behavior.
         */
        if (viewmode != null && ("com.ibm.team.apt.shared.ui.internal.structure.TreeViewMode".equals(implementationName) || 
                "com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode".equals(implementationName) || 
                "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode".equals(implementationName))) {
            for (IParameter param : viewmode.getParameters()) {
                if ("attribute".equals(param.getKey())) {
                    String attribute = param.getValue();
                    if (attribute != null) {
                        String[] linkParts = attribute.split(LINK_PART_DELIMITER);
                        if (linkParts.length > LINK_TYPE_OFFSET) {
                            linkType = linkParts[linkParts.length - LINK_TYPE_OFFSET];
                            linkMode = linkParts[linkParts.length - LINK_MODE_OFFSET].equals(
                                    TARGET) ? LinkMode.TARGET : LinkMode.SOURCE;
                        }
                    }
                    break;
                }
            }
        }
        return new LinkQueryDescriptor(linkType, linkMode);
    }

    /**
     * Computes per-item progress counting only items in one plan group of the given view, falling
     * back to the plan's default view when the id does not resolve. A filter runs after
     * descendants are resolved: it looks up group nodes for all roots and descendants in one
     * query, keeps descendants whose group id equals groupElementId, and excludes a root from its
     * own progress when its node is missing or in another group. The hierarchy link comes from the
     * same view.
     */
    public List<IProgressInformationDetailed> computeProgressForWorkItemsByGroup(List<IWorkItemHandle> workItemHandles, 
                                                                                WorkItemResolver workItemResolver, 
                                                                                final AbstractPlanResolveHelper planResolveHelper,
                                                                                String planViewId,
                                                                                final String groupElementId,
                                                                                final IPlanningItemStore itemStore) throws TeamRepositoryException {
        final IPlanModeDescription planViewFromId = planResolveHelper.fetchPlanView(planViewId);
        final IPlanModeDescription planView = (planViewFromId != null) ? planViewFromId : planResolveHelper.fetchDefaultPlanView();

        
        IDescendantFilter filter = new IDescendantFilter() {
            @Override
            public void filter(List<WorkItemDescendantsPair> descendantPairs) throws TeamRepositoryException {
                UUID[] workItemsIds = workItemIdsForDescendants(descendantPairs);
                // One query covers every root and descendant id, so each pair is then filtered
                // with map lookups only.
                HashMap<String, PlanItemInfoNode> planInfoNodes = fetchPlanItemsNodes(planResolveHelper, planView, workItemsIds, itemStore);

                // Filter out items that are not in the same group:
                Iterator<WorkItemDescendantsPair> descPairIter = descendantPairs.iterator();
                while (descPairIter.hasNext()) {
                    WorkItemDescendantsPair pair = descPairIter.next();

                    List<WorkItemInfo> descendantItems = pair.getDescendants();
                    
                    List<WorkItemInfo> filteredDescendants = calculateFilteredDescendants(groupElementId, planInfoNodes, descendantItems);
                    // The pair's own list is cleared and refilled because the computation later
                    // reads descendants from the pair itself.
                    pair.getDescendants().clear();
                    pair.getDescendants().addAll(filteredDescendants);
                    
                    String itemUUID = pair.getWorkItem().getHandle().getItemId().getUuidValue();
                    
                    PlanItemInfoNode matchedPlanInfoNode = planInfoNodes.get(itemUUID);
                    // A root outside the group is excluded from its own progress, but its in-group
                    // descendants still count.
                    if (matchedPlanInfoNode != null && matchedPlanInfoNode.groupId().equals(groupElementId)) {
                        continue;
                    } 
                    // This flag is read in computeProgressForProjectAreaWorkItems, where it keeps
                    // the root out of the computed collection.
                    pair.setExcludeItemFromProgress(true);
                }
            }

            // A set is used so an id that appears under several roots, or as both root and
            // descendant, is queried once.
            private UUID[] workItemIdsForDescendants(List<WorkItemDescendantsPair> descendants) {
                Set<UUID> workItemIds = new HashSet<UUID>();
                // get all descendant ids
                Iterator<WorkItemDescendantsPair> descPairIter = descendants.iterator();
                while (descPairIter.hasNext()) {
                    WorkItemDescendantsPair pair = descPairIter.next();
                    Iterator<WorkItemInfo> workItemInfoIter = pair.getDescendants().iterator();
                    while (workItemInfoIter.hasNext()) {
                        WorkItemInfo workItemInfo = workItemInfoIter.next();
                        workItemIds.add(workItemInfo.getHandle().getItemId());
                    }

                    workItemIds.add(pair.getWorkItem().getHandle().getItemId());

                }
                @SuppressWarnings("unchecked")
                UUID[] workItemIdsArray = workItemIds.toArray(new UUID[]{});
                return workItemIdsArray;
            }

            // Descendants with no node from the group query are dropped, as are those in another
            // group; order of the kept items is preserved.
            private List<WorkItemInfo> calculateFilteredDescendants(final String groupElementId, HashMap<String, PlanItemInfoNode> planInfoNodes, List<WorkItemInfo> descendantItems) {
                List<WorkItemInfo> filteredDescendants = new ArrayList<WorkItemInfo>();
                Iterator<WorkItemInfo> descendantItemsIter = descendantItems.iterator();
                while (descendantItemsIter.hasNext()) {
                    WorkItemInfo info = descendantItemsIter.next();
                    IWorkItemHandle descendantWorkItem = info.getHandle();
                    UUID descendantItemId = descendantWorkItem.getItemId();
                    PlanItemInfoNode matchedPlanInfoNode = planInfoNodes.get(descendantItemId.getUuidValue());
                    if (matchedPlanInfoNode != null && matchedPlanInfoNode.groupId().equals(groupElementId)) {
                        filteredDescendants.add(info);
                    }
                }
                return filteredDescendants;
            }
        };
        IProjectArea projectArea = planResolveHelper.getProjectArea();
        LinkQueryDescriptor hierarchyLinkDescriptor = getHierarchyLinkDescriptor(planView);
        List<IProgressInformationDetailed> progressInfos = internalComputeProgressForWorkItems(workItemHandles, workItemResolver, false, projectArea, itemStore, hierarchyLinkDescriptor, filter);
        return progressInfos;
    }

    /**
     * Runs a selector that uses the view's group id provider, restricted to the given ids, and
     * maps each row by the UUID string value, the same key the filter uses. Null rows are skipped,
     * a later row with the same id replaces an earlier one, and the iterator is closed in finally.
     */
    private HashMap<String, PlanItemInfoNode> fetchPlanItemsNodes(AbstractPlanResolveHelper resolveHelper, 
            IPlanModeDescription planView, UUID[] includedItems, IPlanningItemStore itemStore) throws TeamRepositoryException {
        GroupIdProviderFactory.IGroupIdProvider groupIdProvider = GroupIdProviderFactory.getGroupIdProvider(planView);
        final PlanItemInfoNodeSelector selector = new PlanItemInfoNodeSelector(groupIdProvider);
        selector.addIncludes(includedItems);
        DataRowIterator<PlanItemInfoNode> dataIter = resolveHelper.createWorkItemInfoIterator(selector);

        HashMap<String, PlanItemInfoNode> nodes = new HashMap<String, PlanItemInfoNode>();
        try {
            for(;dataIter.hasNext();) {
                PlanItemInfoNode next = dataIter.next();
                if (next != null) {
                    nodes.put(next.planItemInfo().handle.getItemId().getUuidValue(), next);
                }
            }
        } finally {
            dataIter.close();
        }
        return nodes;
    }

    /**
     * Returns one progress object per input handle, in input order. Handles with no computed entry
     * get a fresh, empty progress information, and a handle listed twice gets the same object
     * twice.
     */
    private List<IProgressInformationDetailed> internalComputeProgressForWorkItems(List<IWorkItemHandle> workItemHandles, 
                                                                                WorkItemResolver workItemResolver, 
                                                                                boolean excludeThisInfo,
                                                                                IProjectAreaHandle projectArea, 
                                                                                IPlanningItemStore itemStore,
                                                                                LinkQueryDescriptor hierarchyLinkDescriptor, 
                                                                                IDescendantFilter filter) 
            throws TeamRepositoryException {
        // Each returned WorkItemInfo already carries its attached progress information, which is
        // read back through the id map below.
        List<WorkItemInfo> batchProgressInfo = computeProgressForProjectAreaWorkItems(projectArea, workItemHandles, workItemResolver, excludeThisInfo, itemStore, hierarchyLinkDescriptor, filter);
        
        HashMap<UUID, WorkItemInfo> result = new HashMap<UUID, WorkItemInfo>();
        for (WorkItemInfo workItemInfo : batchProgressInfo) {
            result.put(workItemInfo.getHandle().getItemId(), workItemInfo);
        }
        
        IScriptEnvironment environment = getScriptEnvironment();

        List<IProgressInformationDetailed> finalResult = new ArrayList<IProgressInformationDetailed>();
        for (IWorkItemHandle workItemHandle : workItemHandles) {
            WorkItemInfo workItemInfo = result.get(workItemHandle.getItemId());
            if (workItemInfo==null) {
                finalResult.add(newProgressInformation(environment));
            } else {
                finalResult.add(workItemInfo.getProgressInfo());
            }
        }
        return finalResult;
    }

    /**
     * Public entry that walks the parent work item link and applies no group filter.
     */
    public List<IProgressInformationDetailed> computeProgressForWorkItems(List<IWorkItemHandle> workItemHandles, 
                                                                            WorkItemResolver workItemResolver, 
                                                                            boolean excludeThisInfo,
                                                                            IProjectAreaHandle projectArea,
                                                                            IPlanningItemStore itemStore) 
            throws TeamRepositoryException {
    	return internalComputeProgressForWorkItems(workItemHandles, workItemResolver, excludeThisInfo, projectArea, 
    			itemStore, LinkQueryDescriptor.WORK_ITEM_PARENT, null);
    }
    
    /**
     * Resolves each given item and all its descendants recursively along the hierarchy link,
     * applies the optional filter, then computes one progress object per root. The collection for
     * a root is its descendants plus the root itself unless excludeThisInfo or the root's exclude
     * flag is set. Descendant ids are recorded on the progress object in every case, and the
     * result is attached to the root's WorkItemInfo.
     */
    private List<WorkItemInfo> computeProgressForProjectAreaWorkItems(IProjectAreaHandle projectArea, 
            List<IWorkItemHandle> workItemHandles, WorkItemResolver workItemResolver, final boolean excludeThisInfo,
            final IPlanningItemStore itemStore, LinkQueryDescriptor hierarchyLinkDescriptor, IDescendantFilter filter) throws TeamRepositoryException {
        IAttribute attribute = null;
        
        IIterationPlanService iterationPlanService = getIterationPlanService();
        // Unlike the plan path, the complexity attribute is looked up at project area level rather
        // than from a plan.
        IComplexityAttribute complexityAttribute = iterationPlanService.findComplexityAttribute2(projectArea, itemStore, null);
        if (complexityAttribute != null) {
            IPlanningItemStore.IPlanningProcessStore process = itemStore.getProcessStore(projectArea, null);
            IAttributeDefinitionDescriptor attributeDesc = 
                (IAttributeDefinitionDescriptor) iterationPlanService.findConfigurationElement2(
                        IAttributeDefinitionDescriptor.class, complexityAttribute.getAttributeId(), 
                        process, 
                        null);
            attribute = getWorkItemServer().findAttribute(projectArea, 
                            PlanItemAttributes.getAttributeId(attributeDesc).getStringIdentifier(), 
                            null);
        }

        List<WorkItemDescendantsPair> resolvedWorkItems = 
            workItemResolver.resolveAllAndRecursiveChildInfosWithLinkType(workItemHandles, 
                    attribute, hierarchyLinkDescriptor, projectArea); 
        
        // The filter may shorten descendant lists and flag roots; it must run before the loop
        // below reads them.
        if (filter != null)
        	filter.filter(resolvedWorkItems);

        IScriptEnvironment environment = getScriptEnvironment();
        IProgressItemAccessor<WorkItemInfo> accessor = getProgressItemAccessor(attribute, workItemResolver, projectArea, itemStore);

        List<WorkItemInfo> result = new ArrayList<WorkItemInfo>();
        for (WorkItemDescendantsPair workItem : resolvedWorkItems) {
            IProgressInformationDetailed progressInformation = newProgressInformation(environment);
            // Each root gets its own computer so results never mix between roots.
            Scriptable computer = newProgressComputer(environment, accessor, progressInformation);
            // A copy is used so adding the root does not change the pair's descendant list, which
            // is also read below.
            List<WorkItemInfo> computeFor = new ArrayList<WorkItemInfo>(workItem.getDescendants());
            if (!excludeThisInfo && !workItem.getExcludeItemFromProgress()) {
                computeFor.add(workItem.getWorkItem());
            }
            for (WorkItemInfo descendant : workItem.getDescendants()) {
                progressInformation.addDescendantItemId(descendant.getHandle().getItemId().getUuidValue());
            }

            // One script call covers the whole collection for this root.
            computeProgressForCollection(environment, computer, computeFor);
            workItem.getWorkItem().attachProgressInfo(progressInformation);
            result.add(workItem.getWorkItem());
        }
        return result;
    }

    /**
     * Builds the accessor the script computer uses to read WorkItemInfo rows. The enumeration is
     * resolved only for enumeration-typed attributes; closed states and top-level item types are
     * fetched once here and captured for all calls on this accessor.
     */
    private IProgressItemAccessor<WorkItemInfo> getProgressItemAccessor(IAttribute attribute, WorkItemResolver workItemResolver, IProjectAreaHandle projectArea, IPlanningItemStore itemStore) throws TeamRepositoryException {
        IEnumeration<? extends ILiteral> enumeration;
        if (attribute != null && AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType())) {
            enumeration = getWorkItemServer().resolveEnumeration(attribute, null);
        } else {
            enumeration = null;
        }
        Set<Identifier<IState>> closedStates = workItemResolver.fetchClosedStates(projectArea);
        Set<String> topLevelTypes = workItemResolver.fetchTopLevelItemTypes(projectArea, itemStore).getWorkItemTypes();
        IProgressItemAccessor<WorkItemInfo> accessor = 
            new IProgressItemAccessor<WorkItemInfo>() {
            public WorkItemInfo[] getChildren(WorkItemInfo entry) {
                return entry.getChildren().toArray(new WorkItemInfo[0]);
            }
            public PlanDuration getDuration(WorkItemInfo entry) {
                // Resolved state is computed from the captured closed states and passed along with
                // the original, corrected and spent estimates.
                return new PlanDuration(entry.getOriginalEstimate(), entry.getCorrectedEstimate(), entry.getTimeSpent(), isResolved(entry));
            }
            // A missing complexity counts as 0. For enumeration attributes the raw value, as a
            // string, is looked up as a literal id; an unknown id falls back to the default
            // literal, and if neither exists the raw value is passed to the estimator unchanged.
            public long getComplexity(WorkItemInfo entry) {
                Object complexity = entry.getComplexity();
                if (complexity == null) {
                    return 0;
                }
                if (enumeration != null) {
                    ILiteral literal = enumeration.findEnumerationLiteral(Identifier.create(ILiteral.class, String.valueOf(complexity)));
                    if (literal == null) {
                        literal = enumeration.findDefaultEnumerationLiteral();
                    }
                    if (literal != null) {
                        complexity = literal;
                    }
                }
                return WorkItemEstimator.getInstance().getComplexity(complexity);
            }
            public boolean isAuxiliaryPlanItem(WorkItemInfo entry) { 
                return entry.isAuxiliary(); 
            }
            // Every entry is treated as a plan item and as a primary element.
            public boolean isPlanItem(WorkItemInfo entry) { 
                return true; 
            }
            public boolean isPrimaryElement(WorkItemInfo entry) {
                return true;
            }
            public boolean isResolved(WorkItemInfo entry) {
                return closedStates.contains(entry.getState());
            }
            public boolean isTopLevelPlanItem(WorkItemInfo entry) {
                return topLevelTypes.contains(entry.getWorkItemType());
            }
            // No per-entry progress object is supplied; the computer builds results itself.
            public IProgressInformation getProgressInformation(WorkItemInfo entry) {
                return null;
            }
            // Children are always treated as fully loaded, since the resolver already fetched the
            // complete descendant tree.
            public boolean hasUnloadedChildren(WorkItemInfo entry) {
                return false;
            }
        };
        return accessor;
    }
    
    /**
     * Derives the project area from either an iteration plan record handle, through its owning
     * process area, or a work item handle, fetching each item completely. Any other object,
     * including null, throws.
     */
    public IProgressLabelProvider getProgressLabelProvider(Object handle) throws TeamRepositoryException {
        IProjectAreaHandle projectAreaHandle = null;
        
        if (handle instanceof IIterationPlanRecordHandle) {
            IRepositoryItemService itemService = getRepositoryItemService();
            IIterationPlanRecord plan = 
                (IIterationPlanRecord) itemService.fetchItem(
                        (IItemHandle) handle, 
                        IRepositoryItemService.COMPLETE);
            IProcessArea processArea = (IProcessArea)
                itemService.fetchItem(
                        plan.getOwner(), 
                        IRepositoryItemService.COMPLETE);
            
            projectAreaHandle = processArea.getProjectArea();
        }
        
        if (handle instanceof IWorkItemHandle) {
            IRepositoryItemService itemService = getRepositoryItemService();
            IWorkItem workItem = 
                (IWorkItem) itemService.fetchItem(
                        (IItemHandle) handle, 
                        IRepositoryItemService.COMPLETE);
            
            projectAreaHandle = workItem.getProjectArea();
        }

        if (projectAreaHandle == null) {
            throw new TeamRepositoryException("COULD NOT DEFERR A PROJECT AREA FROM THE PROVIDED OBJECT");
        } else {
            return newProgressLabelProvider(projectAreaHandle);
        }
    }
    
    /**
     * Creates the script-side label provider. When a complexity attribute is configured, its short
     * name, display name and id are passed as options with showLabels set to false; otherwise the
     * constructor receives a null argument.
     */
    @SuppressWarnings({ "boxing", "null" })
    private IProgressLabelProvider newProgressLabelProvider(IProjectAreaHandle handle) throws TeamRepositoryException {
        IPlanningCommon planningCommon = getIterationPlanService();
        IScriptEnvironment environment = getScriptEnvironment();
        IComplexityAttribute attribute = planningCommon.findComplexityAttribute(handle, null);
        Object args = null;
        if (attribute != null) {
            final IParameter[] params = new IParameter[] { 
                    IParameter.FACTORY.create("complexityUnit", attribute.getShortDisplayName()), 
                    IParameter.FACTORY.create("complexityLabel", attribute.getDisplayName()),
                    IParameter.FACTORY.create("attributeId", attribute.getAttributeId()),
                    IParameter.FACTORY.create("showLabels", Boolean.FALSE.toString())
            };
            args = JSAPTUtils.createOptions(environment, params, null);
        }
        return (IProgressLabelProvider) ScriptUtilities.newInstance(environment, IProgressLabelProvider.class, "com.ibm.team.apt.shared.client.internal.progress.ProgressLabelProvider2", new Object[] { args });
    }

    /**
     * Instantiates the script progress computer inside the environment; callers pass the accessor
     * and the progress information it writes to.
     */
    private Scriptable newProgressComputer(final IScriptEnvironment environment, final Object... args) {
        return environment.execute(new IScriptRunnable<Scriptable, RuntimeException>() {
            public Scriptable run(Context cx, Scriptable scope) throws RuntimeException {
                return (Scriptable) ScriptUtilities.newInstance(environment, Scriptable.class, "com.ibm.team.apt.shared.client.internal.progress.NewProgressComputer", args);
            }
        });
    }
    
    /**
     * Instantiates the script progress information; the plan path passes the done and left times,
     * the work item path passes no arguments.
     */
    private IProgressInformationDetailed newProgressInformation(final IScriptEnvironment environment, final Object... args) {
        return environment.execute(new IScriptRunnable<IProgressInformationDetailed, RuntimeException>() {
            public IProgressInformationDetailed run(Context cx, Scriptable scope) throws RuntimeException {
                return (IProgressInformationDetailed) ScriptUtilities.newInstance(environment, IProgressInformationDetailed.class, "com.ibm.team.apt.shared.client.internal.progress.ProgressInformation", args);
            }
        });
    }

    /**
     * Feeds one work item to the computer's compute method inside the environment.
     */
    private void compute(final IScriptEnvironment environment, final Scriptable computer, final WorkItemInfo info) {
        environment.execute(new IScriptRunnable<Void, RuntimeException>() {
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                JSUtils.callMethod(environment, cx, computer, "compute", new Object[] { info });
                return null;
            }
        });
    }
    
    /**
     * Passes the items as an array together with a false flag to the computer's
     * computeProgressForCollection method.
     */
    private void computeProgressForCollection(final IScriptEnvironment environment, final Scriptable computer, final List<WorkItemInfo> workItemInfos) {
        environment.execute(new IScriptRunnable<Void, RuntimeException>() {
            public Void run(Context cx, Scriptable scope) throws RuntimeException {
                Object[] args = new Object[2];
                args[0] = workItemInfos.toArray();
                args[1] = false;
                JSUtils.callMethod(environment, cx, computer, "computeProgressForCollection", args);
                return null;
            }
        });
    }

    /**
     * Calculates the real time for the full {@link WorktimeScheduler}
     * between startDate and endDate. 
     * 
     * @param scheduler The worktime scheduler
     * @param startDate The start date
     * @param endDate The end date
     * @return The work time
     */
    public static long calculateWorkTime(WorktimeScheduler scheduler, Date startDate, Date endDate) {
        // Returns 0 when either date is missing or the range is reversed, so no scheduler call is
        // made for an empty span.
        if (startDate == null || endDate == null || endDate.before(startDate)) {
            return 0;
        }
        return scheduler.calculateWorkingTime(new Timespan(startDate, endDate));
    }
    
    /**
     * Calculates the remaining real time for the given
     * {@link WorktimeScheduler} between the later of <em>now</em> and
     * startDate, and endDate.
     * 
     * @param now The current date
     * @param scheduler The worktime scheduler
     * @param startDate The start date
     * @param endDate The end date
     * @return The remaining work time
     */
    public static long calculateRemainingWorkTime(Date now, WorktimeScheduler scheduler, Date startDate, Date endDate) {
        // A missing or past start is moved to now, so only the future part of the range counts.
        // Example: with now midway through the range, the span runs from now to end; with now past
        // end, or end missing, the result is 0.
        if (startDate == null || startDate.before(now)) {
            startDate = now;
        }
        if (endDate == null || endDate.before(startDate)) {
            return 0;
        }
        return scheduler.calculateWorkingTime(new Timespan(startDate, endDate));
    }
	
    /**
     * Keeps only the details whose development line and owner match the given ones by item id;
     * order is preserved.
     */
    private List<IWorkResourceDetails> findWorkResourceDetails(List<IWorkResourceDetails> details, IProcessAreaHandle processArea, IDevelopmentLineHandle devLine) throws TeamRepositoryException {
        List<IWorkResourceDetails> result = new ArrayList<IWorkResourceDetails>();
        for (IWorkResourceDetails detail : details) {
            if (devLine.sameItemId(detail.getDevelopmentLine()) && processArea.sameItemId(detail.getOwner())) {
                result.add(detail);
            }
        }
        return result;
    }

    /**
     * Keeps details that have both dates and overlap start to end, with touching endpoints
     * counted. Example: for a range of day 10 to 20, a detail from day 20 to 25 is kept and one
     * from day 1 to 9 is dropped; details missing either date are always dropped.
     */
    private List<IWorkResourceDetails> filterResourceDetails(List<IWorkResourceDetails> details, Date start, Date end) throws TeamRepositoryException {
        List<IWorkResourceDetails> result = new ArrayList<IWorkResourceDetails>();
        for (IWorkResourceDetails detail : details) {
            Date detailStart = detail.getStartDate();
            Date detailEnd = detail.getEndDate();
            if (detailStart != null && detailEnd != null) {
                boolean detailStartsBeforeEnd = detailStart.before(end) || detailStart.equals(end);
                boolean detailEndAfterStart = detailEnd.after(start) || detailEnd.equals(start);
                if (detailStartsBeforeEnd && detailEndAfterStart) {
                    result.add(detail);
                }
            }
        }
        return result;
    }
    
    /**
     * Plan resolver bound to this service: its service lookups go through the outer getService,
     * and the authenticated contributor is read from the provider, which therefore must be an
     * AbstractService.
     */
    protected class PlanResolveHelper extends AbstractPlanResolveHelper {
        public PlanResolveHelper(IIterationPlanRecordHandle planHandle, IPlanningItemStore store) throws TeamRepositoryException {
            super(planHandle, store);
        }

        @Override
		public <T> T getService(Class<T> serviceClass) {
			return PlanProgressService.this.getService(serviceClass);
		}

        @Override
        public IContributorHandle getAuthenticatedContributor() {
            return ((AbstractService) fServiceProvider).getAuthenticatedContributor();
        }
    }
    
    /**
     * Synchronized so concurrent first calls share one environment instead of each creating their
     * own.
     */
    private synchronized IScriptEnvironment getScriptEnvironment() {
        if (fScriptEnvironment == null) {
            fScriptEnvironment = new FeatureScriptEnvironment(DefaultDojoEnvironment.createFeatures());
        }
        return fScriptEnvironment;
    }
    
    /**
     * Drops the shared environment; the next computation creates a new one.
     */
    public void deactivate() {
        fScriptEnvironment = null;
    }

    // -- services

    private IResourcePlanningService getResourcePlanningService() {
        // No caching here; each lookup asks the provider again.
        return getService(IResourcePlanningService.class);
    }
    
    private IWorkItemServer getWorkItemServer() {
        return getService(IWorkItemServer.class);
    }
    
    private IIterationPlanService getIterationPlanService() {
        return getService(IIterationPlanService.class);
    }
    
    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }
    
    /**
     * Runs after descendants are resolved and before progress is computed; implementations may
     * edit each pair's descendant list in place and flag roots to be left out of their own
     * progress.
     */
    private interface IDescendantFilter {
		void filter(List<WorkItemDescendantsPair> descendantPairs) throws TeamRepositoryException;
	}
}
