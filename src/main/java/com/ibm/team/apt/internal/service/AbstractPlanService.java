/*
 * Provides the shared server-side logic for plans: saving and deleting shared plan modes, saving
 * iteration plan records together with attached wiki pages and outgoing back-links, and writing or
 * scrubbing the change events that record plan modification and deletion. Every save or delete is
 * wrapped in an AdvisableOperationWithResult for the relevant process area and handed to that
 * area's server process through adviseAndExecute, which returns whatever doRun produced. Services
 * are looked up on demand through getService. Callers pass an IPlanningItemStore, usually a
 * session store from createSessionItemStore, and each item is invalidated in that store just
 * before it is saved or deleted. Subclasses supply clearCaches, which runs after a shared plan
 * mode is deleted.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.api.common.PLEConstants;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.nucleus.query.BaseSharedPlanModeQueryModel;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanModeHandle;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanSaveResult;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_PlanSaveExceptionData;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiServerService;
import com.ibm.team.apt.internal.service.calm.PlanReferences;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.IServiceProvider;
import com.ibm.team.apt.internal.service.tools.PermissonContext;
import com.ibm.team.apt.internal.service.tools.SessionItemStore;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.linking.CALMBackLinkUpdater;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformationRegistry;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Abstract superclass for services that manage plans.
 */
public abstract class AbstractPlanService extends AbstractService implements IServiceProvider
{
    /**
     * Advisable operation that keeps the value computed by doRun, because run itself must return
     * an IOperationReport. Subclasses implement doRun; callers use the static adviseAndExecute to
     * run the operation and get the typed value back in one step.
     */
    protected static abstract class AdvisableOperationWithResult<T> extends AdvisableOperation {

        /**
         * Written only by run, so it stays null until the process has called run, and it is also
         * null when doRun returns null.
         */
        private T fResult;
        /**
         * Runs the operation through the given server process, then reads the stored result. If
         * the process returns without calling run, the result is null.
         */
        public static<R> R adviseAndExecute(IServerProcess process, AdvisableOperationWithResult<R> operation)
                throws TeamRepositoryException
        {
            process.adviseAndExecute(operation);
            return operation.getResult();
        }

        public AdvisableOperationWithResult(IProcessArea processArea, String operationId, String[] actions)
        {
            super(operationId, actions, processArea);
        }

        @Override
        public String[] getActions() throws TeamRepositoryException
        {
            // Casts the operation data back to String[]. This relies on the data being the actions
            // array that the constructor passed to the superclass.
            return (String[]) getOperationData();
        }

        @Override
        public final IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
                throws TeamRepositoryException
        {
            // Final, so a subclass cannot skip storing the result; subclasses put their work in
            // doRun. Returning null means this operation produces no report of its own.
            fResult = doRun(configuration, monitor);
            return null;
        }

        protected abstract T doRun(IBehaviorConfiguration configuration, IProgressMonitor monitor)
                throws TeamRepositoryException;

        public T getResult()
        {
            return fResult;
        }
    }

    /**
     * Non-static inner class: service lookup and the authenticated contributor are delegated to
     * the enclosing service instance, so it can only be created through an AbstractPlanService.
     */
    public class PlanResolveHelper extends AbstractPlanResolveHelper {

        public PlanResolveHelper(IIterationPlanRecordHandle planHandle, IPlanningItemStore itemStore)
                throws TeamRepositoryException
        {
            super(planHandle, itemStore);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T> T getService(Class<T> serviceClass)
        {
            // The enclosing getService result is cast wherever it is used in this class, so the
            // generic cast here is unchecked.
            return (T) AbstractPlanService.this.getService(serviceClass);
        }

        @Override
        public IContributorHandle getAuthenticatedContributor()
        {
            return AbstractPlanService.this.getAuthenticatedContributor();
        }
    }

    /**
     * This getter and those that follow look up the service on each call through getService and
     * cast it; nothing is cached in fields.
     */
    public ILinkService getLinkService()
    {
        return (ILinkService) getService(ILinkService.class);
    }

    protected IWorkItemServer getWorkItemServer()
    {
        return (IWorkItemServer) getService(IWorkItemServer.class);
    }

    protected IAuditableServer getAuditableServer()
    {
        return (IAuditableServer) getService(IAuditableServer.class);
    }

    protected IIterationPlanService getIterationPlanService()
    {
        return (IIterationPlanService) getService(IIterationPlanService.class);
    }

    protected IProcessServerService getProcessServer()
    {
        return (IProcessServerService) getService(IProcessServerService.class);
    }

    protected IRepositoryItemService getItemService()
    {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }

    protected ILicenseService getLicenseService()
    {
        return (ILicenseService) getService(ILicenseService.class);
    }

    protected IChangeEventService getChangeEventService()
    {
        return (IChangeEventService) getService(IChangeEventService.class);
    }

    protected IServerQueryService getServerQueryService()
    {
        return (IServerQueryService) getService(IServerQueryService.class);
    }

    /**
     * Creates a new session-specific item store.
     */
    public IPlanningItemStore createSessionItemStore()
    {
        // Wraps the iteration plan service's item store in a new SessionItemStore without a
        // PerfMeter; the overload below passes one in.
        return new SessionItemStore(getIterationPlanService().getItemStore(), null);
    }

    /**
     * Creates a new session-specific item store.
     */
    public IPlanningItemStore createSessionItemStore(PerfMeter perfMeter)
    {
        return new SessionItemStore(getIterationPlanService().getItemStore(), perfMeter);
    }

    /**
     * Saves a shared plan mode whose owner is a process area, inside a "modify/plan" advisable
     * operation on that area. A new mode is rejected with StaleDataException if another mode for
     * the same owner and plan resolves to the same plan-mode id. A contributor owner throws
     * UnsupportedOperationException, and any other owner throws TeamRepositoryException. Returns
     * the saved item.
     */
    public ISharedPlanMode saveSharedPlanMode(final ISharedPlanMode sharedPlanMode,
            final IPlanningItemStore itemStore) throws TeamRepositoryException
    {
        final IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // The owner is fetched completely before the type test, so the instanceof checks below are
        // applied to the fetched item, not to the handle.
        IItem owner = itemStore.fetchCompleteItem(sharedPlanMode.getOwner(), null);
        if (owner instanceof IProcessAreaHandle) {
            // The owner is fetched again through the store as a process area, which is needed for
            // the process lookup and the operation.
            final IProcessArea processArea = (IProcessArea) itemStore.fetchCompleteItem(owner, null);
            IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
            IServerProcess process = processService.getServerProcess(processArea);
            AdvisableOperationWithResult<ISharedPlanMode> operation = new AdvisableOperationWithResult<ISharedPlanMode>(
                    processArea, "com.ibm.team.apt.server.saveIterationPlan", //$NON-NLS-1$
                    new String[] { "modify/plan" }) //$NON-NLS-1$
            {
            	@Override
                protected ISharedPlanMode doRun(IBehaviorConfiguration configuration, IProgressMonitor monitor)
                        throws TeamRepositoryException
                {
                    // The duplicate check runs only for a mode that does not yet exist in the
                    // repository; updates to an existing mode skip it.
                    if (!itemService.itemExists(sharedPlanMode)) {
                        // fail if a shared plan mode with the same id already exists for this plan
                        IPlanningItemStore.IPlanningProcessStore process = itemStore.getProcessStore(processArea, null);
                        // Builds the description of the mode being saved so its id can be compared
                        // with existing ones. If this result is null, the check below never
                        // throws.
                        final IPlanModeDescription newPlanMode = (IPlanModeDescription) IPlanModeDescription.FACTORY.create2(sharedPlanMode,
                                getIterationPlanService(), process, null).getResult();
                        BaseSharedPlanModeQueryModel.SharedPlanModeQueryModel model = BaseSharedPlanModeQueryModel.SharedPlanModeQueryModel.ROOT;
                        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                        // The query matches modes whose owner equals the first argument and whose
                        // plan string equals the second. The parameters array must list owner and
                        // plan in that same order.
                        IPredicate predicate = model.owner()._eq(query.newItemHandleArg());
                        predicate = predicate._and(model.plan()._eq(query.newStringArg()));
                        Object[] parameters = new Object[] { sharedPlanMode.getOwner(), sharedPlanMode.getPlan() };
                        query.filter(predicate);
                        QueryIterator<ISharedPlanModeHandle> handles = //
                                getAuditableServer().getItemQueryIterator(query, parameters, null, null);
                        try {
                            while (handles.hasNext(null)) {
                                ISharedPlanMode current = (ISharedPlanMode) itemStore.fetchCompleteItem(handles.next(null), null);
                                IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> result = //
                                    IPlanModeDescription.FACTORY.create2(current, getIterationPlanService(), process, null);
                                IPlanModeDescription planMode = (IPlanModeDescription) result.getResult();
                                // Example: if the new mode and an existing mode for the same owner
                                // and plan both resolve to id "x", the save stops with a
                                // StaleDataException that carries the existing mode and names the
                                // new mode's display name. A null description on either side skips
                                // the comparison.
                                if (newPlanMode != null && planMode != null && newPlanMode.getId().equals(planMode.getId()))
                                    throw new StaleDataException(NLS.bind(
                                            Messages.getServerString("AbstractPlanService.StaleDataPlanMode"), //$NON-NLS-1$
                                            newPlanMode.getDisplayName()), current);
                            }
                        } finally {
                            // Closes the iterator even when the duplicate check throws.
                            handles.close();
                        }
                    }
                    // The mode is invalidated in the caller's store before the save, so the store
                    // is not left holding the copy from before the save.
                    itemStore.invalidate(sharedPlanMode);
                    // The mode is passed through PermissonContext.fromOwner with its owner before
                    // saving, and the copy returned by saveItem becomes the operation result.
                    return (ISharedPlanMode) itemService.saveItem((ISharedPlanMode) 
                    		PermissonContext.fromOwner(sharedPlanMode, owner));
                }
            };
            // The save happens only when the process area's server process runs the operation; the
            // saved mode comes back through the operation result.
            return AdvisableOperationWithResult.adviseAndExecute(process, operation);
        } else if (owner instanceof IContributorHandle) {
            throw new UnsupportedOperationException();
        } else {
            throw new TeamRepositoryException("Owner for shared plan mode must be a process area or a contributor"); //$NON-NLS-1$
        }
    }

    /**
     * Deletes a shared plan mode owned by a process area, inside the same "modify/plan" advisable
     * operation used for saving, and then calls clearCaches for that area's project area. Owners
     * of other types are rejected in the same way as in saveSharedPlanMode.
     */
    public void deleteSharedPlanMode(final ISharedPlanMode sharedPlanMode,
            final IPlanningItemStore itemStore) throws TeamRepositoryException
    {
        final IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Unlike saveSharedPlanMode, the owner type is tested on the handle itself, with no fetch
        // first.
        IItemHandle owner = sharedPlanMode.getOwner();
        if (owner instanceof IProcessAreaHandle) {
            // Only the default process-area profile properties are fetched; that is enough to get
            // the server process and the project area used below.
            final IProcessArea processArea = (IProcessArea) itemStore.fetchItem(owner, //
                    ItemProfile.PROCESS_AREA_DEFAULT.getPropertiesArray(), null);
            IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
            IServerProcess process = processService.getServerProcess(processArea);
            AdvisableOperationWithResult<Void> operation = new AdvisableOperationWithResult<Void>(
                    processArea, "com.ibm.team.apt.server.saveIterationPlan", //$NON-NLS-1$
                    new String[] { "modify/plan" }) { //$NON-NLS-1$
                @Override
                protected Void doRun(IBehaviorConfiguration configuration, IProgressMonitor monitor)
                        throws TeamRepositoryException {
                    itemStore.invalidate(sharedPlanMode);
                    itemService.deleteItem(sharedPlanMode);
                    // Caches are cleared only after the delete call returns, and they are scoped
                    // to the project area that contains the owning process area.
                    clearCaches(processArea.getProjectArea());
                    return null;
                }
            };
            AdvisableOperationWithResult.adviseAndExecute(process, operation);
        } else if (owner instanceof IContributorHandle) {
            throw new UnsupportedOperationException();
        } else {
            throw new TeamRepositoryException("Owner for shared plan mode must be a team area or a contributor"); //$NON-NLS-1$
        }
    }

    /**
     * Called after a shared plan mode is deleted, with the project area of the owning process
     * area.
     */
    protected abstract void clearCaches(IProjectAreaHandle projectAreaHandle);

    /**
     * Convenience save that uses a fresh session item store, no plan references, and does not
     * ignore back-link problems.
     */
    public DTO_IterationPlanSaveResult save(final IProcessAreaHandle teamMemberAreaHandle,
            final IIterationPlanRecord plan, final IWikiPage... attachedPages) throws TeamRepositoryException
    {
        return save(teamMemberAreaHandle, plan, null, false, createSessionItemStore(), attachedPages);
    }

    public DTO_IterationPlanSaveResult save(final IProcessAreaHandle teamMemberAreaHandle,
            final IIterationPlanRecord plan, final PlanReferences planReferences,
            final boolean ignoreBacklinkProblems, IPlanningItemStore itemStore, final IWikiPage... attachedPages)
            throws TeamRepositoryException
    {
        // Same as the full save, with no global configuration, so no configuration is attached to
        // the back-link updates.
        return save(teamMemberAreaHandle, plan, planReferences, ignoreBacklinkProblems, null, itemStore, attachedPages);
    }

    /**
     * Saves a plan record, updates the back-links of its references, and saves attached wiki
     * pages, in that order, all inside one advisable operation on the team member area. Any of the
     * three parts may be absent. A failure in one part throws and skips the parts after it.
     * Returns a DTO holding the saved plan and the saved pages.
     */
    public DTO_IterationPlanSaveResult save(final IProcessAreaHandle teamMemberAreaHandle,
            final IIterationPlanRecord plan, final PlanReferences planReferences,
            final boolean ignoreBacklinkProblems, final String globalConfiguration,
            final IPlanningItemStore itemStore, final IWikiPage... attachedPages) throws TeamRepositoryException
    {
        final IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        final IWikiServerService wikiServerService = (IWikiServerService) getService(IWikiServerService.class);
        // A null or empty pages array both count as no pages.
        final boolean hasPages = attachedPages != null && attachedPages.length > 0;
        final boolean hasPlan = plan != null;
        // Action choice: plan only gives {"modify/plan"}; pages only gives {"modify/pages"}; both,
        // or neither, gives both actions.
        String[] actions = (!hasPages && hasPlan) ? new String[] { "modify/plan" } : //$NON-NLS-1$
                (hasPages && !hasPlan) ? new String[] { "modify/pages" } : //$NON-NLS-1$
                        new String[] { "modify/plan", "modify/pages" }; //$NON-NLS-1$ //$NON-NLS-2$
        // Authorization
        final IProcessArea teamMemberArea = (IProcessArea) itemStore.fetchCompleteItem(teamMemberAreaHandle, null);
        // The operation is advised against the team member area that was fetched just above, with
        // the action set chosen from what is being saved.
        AdvisableOperationWithResult<DTO_IterationPlanSaveResult> operation = //
            new AdvisableOperationWithResult<DTO_IterationPlanSaveResult>(
                teamMemberArea, "com.ibm.team.apt.server.saveIterationPlan", actions) //$NON-NLS-1$
        {
            @Override
            protected DTO_IterationPlanSaveResult doRun(IBehaviorConfiguration configuration, IProgressMonitor monitor)
                    throws TeamRepositoryException
            {
                DTO_IterationPlanSaveResult result = RcpFactory.eINSTANCE.createDTO_IterationPlanSaveResult();
                if (hasPlan) {
                    try {
                        // The plan is invalidated in the store, saved through
                        // PermissonContext.fromOwner with the team member area, and then a
                        // modification change event is written for it.
                        itemStore.invalidate(plan);
                        result.setIterationPlanRecord(//
                          (IIterationPlanRecord) itemService.saveItem(//
                            (IIterationPlanRecord) PermissonContext.fromOwner(plan, teamMemberArea)));
                        createModificationChangeEvent(plan);
                    } catch (TeamRepositoryException e) {
                        // Attaches the plan to the exception as its data, so the caller can tell
                        // which item failed.
                        e.setData(plan);
                        throw e;
                    }
                }
                // Now perform post-save operations on referenced data that must only happen if the plan
                // has been successfully saved to the database
                if (planReferences != null && planReferences.hasChanges()) {
                    // Make sure that the back-links are valid.
                    String linkedItemURL = Location.itemLocation(planReferences.getPlanHandle(),
                            getPublicRepositoryURL()).toString();
                    // An ERROR validation result stops the operation before any back-link update
                    // is attempted.
                    IStatus validationStatus = planReferences.validate(linkedItemURL);
                    if (validationStatus.matches(IStatus.ERROR)) {
                        throw new TeamRepositoryException(validationStatus.getMessage());
                    }
                    // The back-link comment is the plan's name. When no plan is being saved in
                    // this call, the record is fetched through the handle held by the references.
                    String linkedItemComment = hasPlan ? plan.getName() : ((IIterationPlanRecord) itemStore
                            .fetchCompleteItem(planReferences.getPlanHandle(), null)).getName();
                    IHttpService httpService = (IHttpService) getService(IHttpService.class);
                    // The flag passed to getHttpClient is the inverse of ignoreBacklinkProblems.
                    IHttpClient httpAccess = httpService.getHttpClient(!ignoreBacklinkProblems);
                    Map<ILinkType, String> configurationManagementsByLinkType = new HashMap<ILinkType, String>();
                    // With a global configuration, each PLE plan link type maps its item link type
                    // to that configuration for the back-link update. Without one, the map stays
                    // empty.
                    if (globalConfiguration != null) {
                        for (int i = 0; i < PLEConstants.PLE_PLAN_LINK_TYPES.length; i++) {
                            CALMLinkTypeInformation linkTypeInformation = CALMLinkTypeInformationRegistry.getLinkTypeInformation(ILinkTypeRegistry.INSTANCE
                                    .getLinkType(PLEConstants.PLE_PLAN_LINK_TYPES[i]));
                            configurationManagementsByLinkType.put(linkTypeInformation.getItemLinkType(),
                                    globalConfiguration);
                        }
                    }
                    CALMBackLinkUpdater backLinkUpdater = new CALMBackLinkUpdater(linkedItemURL, linkedItemComment);
                    IStatus status = backLinkUpdater.updateBacklinks(httpAccess, planReferences.getAddedReferences(),
                            planReferences.getRemovedReferences(), ignoreBacklinkProblems,
                            configurationManagementsByLinkType);
                    // An ERROR status becomes a TeamRepositoryException carrying a DTO with the
                    // status code and one reason per message. Example: a MultiStatus with two
                    // children yields two reasons, and a plain status yields its own message as
                    // the only reason.
                    if (status.matches(IStatus.ERROR)) {
                        DTO_PlanSaveExceptionData exceptionData = RcpFactory.eINSTANCE.createDTO_PlanSaveExceptionData();
                        exceptionData.setErrorCode(status.getCode());
                        // check if there are several messages
                        IStatus[] stati = status.isMultiStatus() ? ((MultiStatus) status).getChildren() : new IStatus[] { status };
                        for (int i = 0; i < stati.length; i++) {
                            exceptionData.getErrorReasons().add(stati[i].getMessage());
                        }
                        TeamRepositoryException exception = new TeamRepositoryException(status.getMessage());
                        exception.setData(exceptionData);
                        throw exception;
                    } else {
                        // The references are saved only after the back-link update returns without
                        // ERROR.
                        planReferences.save();
                    }
                }
                // save attached pages
                if (hasPages) {
                    // Pages are saved with this service's own process area, not the team member
                    // area. The first failing page is attached to the exception, and the remaining
                    // pages are not saved.
                    for (IWikiPage page : attachedPages) {
                        try {
                            itemStore.invalidate(page);
                            IWikiPage savedPage = wikiServerService
                                    .saveWithForeignPermissions(page, getProcessArea(),
                                            "com.ibm.team.apt.server.saveIterationPlan", //$NON-NLS-1$
                                            new String[] { "modify/pages" }); //$NON-NLS-1$
                            result.getWikiPages().add(savedPage);
                        } catch (TeamRepositoryException e) {
                            e.setData(page);
                            throw e;
                        }
                    }
                }
                return result;
            }
        };
        IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
        IServerProcess process = processService.getServerProcess(teamMemberArea);
        return AdvisableOperationWithResult.adviseAndExecute(process, operation);
    }

    /**
     * Creates a change event for the modification of an existing plan.
     */
    protected void createModificationChangeEvent(IIterationPlanRecordHandle planHandle) throws TeamRepositoryException
    {
        // Writes a "planModify" change event for the plan's current state, using the plan's
        // context id and its modification time as the TRS modified time.
        IIterationPlanRecord plan = (IIterationPlanRecord) getItemService().fetchItem(planHandle,
                IRepositoryItemService.COMPLETE);
        IChangeEvent event = IChangeEvent.FACTORY.newInstance(plan);
        event.setContextId(plan.getContextId());
        event.setCategory("com.ibm.team.apt.feed.planModify"); //$NON-NLS-1$
        IAuditableHandle[] states = getItemService().fetchAllStates(planHandle);
        // The second entry of fetchAllStates is recorded as the predecessor state. A plan with
        // only one state gets no predecessor id, and cleanChangeEvent later uses that absence to
        // mark creation events.
        if (states.length > 1) {
            event.setStringExtension("predecessor_state_id", states[1].getItemId().getUuidValue()); //$NON-NLS-1$
        }
        getWorkItemServer().setChangeEventModifiedTimeForTRS(event, new Timestamp(plan.modified().getTime()));
        getChangeEventService().save(event);
    }

    /**
     * Creates a change event for the deletion of an existing plan.
     */
    protected void createDeletionChangeEvent(IIterationPlanRecordHandle planHandle) throws TeamRepositoryException
    {
        IIterationPlanRecord plan = (IIterationPlanRecord) getItemService().fetchItem(planHandle,
                IRepositoryItemService.COMPLETE);
        // The event refers to no item; the deleted plan is identified only by the relative URI of
        // its location, stored as an extension below.
        IChangeEvent event = IChangeEvent.FACTORY.newInstance(null);
        event.setContextId(plan.getContextId());
        event.setCategory("com.ibm.team.apt.feed.planDelete"); //$NON-NLS-1$
        event.setStringExtension("deleted_plan_rel_named_loc", Location.itemLocation(plan, //$NON-NLS-1$
                null).toRelativeUri().toString());
        // Unlike the modification event, the TRS modified time is the current time, not a time
        // taken from the plan.
        getWorkItemServer().setChangeEventModifiedTimeForTRS(event, new Timestamp(System.currentTimeMillis()));
        getChangeEventService().save(event);
    }

    /**
     * Cleans change events when a plan is deleted.
     * 
     * @param deletedPlan the plan that has been deleted
     */
    protected void cleanChangeEvents(final IIterationPlanRecordHandle deletedPlan) throws TeamRepositoryException
    {
        // Finds every change event whose item is the deleted plan and scrubs each one with
        // cleanChangeEvent.
        IServerQueryService queryService = getServerQueryService();
        IRepositoryItemService repositoryItemService = getItemService();
        BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IPredicate pred = model.item()._eq(query.newItemHandleArg());
        query.filter(pred);
        IItemQueryResult result = queryService.queryItems(query, new Object[] { deletedPlan });
        try {
            // When the query returns nothing, no fetch is made. Otherwise all matching handles are
            // fetched completely in one call.
            if (result.hasNext()) {
                IItemHandle[] changeEventHandles = result.toHandleArray();
                IItem[] changeEvents = repositoryItemService.fetchItems(changeEventHandles,
                        IRepositoryItemService.COMPLETE);
                for (IItem changeEvent : changeEvents) {
                    cleanChangeEvent((IChangeEvent) changeEvent, deletedPlan);
                }
            }
        } finally {
            // The query result is closed even if fetching or scrubbing throws.
            result.close();
        }
    }

    /**
     * Saves a working copy of the event with its author, contributors, description, item, owner
     * namespace, priority, process area and title cleared, and with the deleted plan's relative
     * location added.
     */
    private void cleanChangeEvent(IChangeEvent changeEvent, IIterationPlanRecordHandle deletedPlan)
            throws TeamRepositoryException
    {
        IChangeEvent workingCopy = (IChangeEvent) changeEvent.getWorkingCopy();
        workingCopy.setAuthor(null);
        workingCopy.setContributors(null);
        workingCopy.setDescription(null);
        workingCopy.setItem(null);
        workingCopy.setOwnerNamespace(null);
        workingCopy.setPriority(null);
        workingCopy.setProcessArea(null);
        workingCopy.setTitle(null);
        String category = changeEvent.getCategory();
        // Category rule: "planModify" becomes "planDelete", the lastRead sentinel category is kept
        // as it is, and any other category is cleared.
        if ("com.ibm.team.apt.feed.planModify".equals(category)) { //$NON-NLS-1$
            workingCopy.setCategory("com.ibm.team.apt.feed.planDelete"); //$NON-NLS-1$
        } else if (!category.equals("com.ibm.team.workitem.trs.changes.lastRead.sentinel")) { //$NON-NLS-1$
            // The sentinel category is needed to retrieve the event so it may not be wiped out
            workingCopy.setCategory(null);
        }
        workingCopy.setStringExtension("deleted_plan_rel_named_loc", //$NON-NLS-1$
                Location.itemLocation(deletedPlan, null).toRelativeUri().toString());
        String predecessorState = changeEvent.getStringExtension("predecessor_state_id"); //$NON-NLS-1$
        // An event without a predecessor state id is taken to be the plan's creation event, and it
        // is flagged as such.
        if (predecessorState == null || predecessorState.isEmpty()) {
            workingCopy.setStringExtension("deleted_plan_creation_event", //$NON-NLS-1$
                    Boolean.toString(true));
        }
        getChangeEventService().save(workingCopy);
    }
}
