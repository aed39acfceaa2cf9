package com.ibm.team.apt.internal.service.rest.serialize;

import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.serialize.ISerializationContext;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.IServiceProvider;
import com.ibm.team.apt.internal.service.tools.ProcessItemResolver;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains resources needed during the serialization to web UI DTOs. Gives access to
 * the item store, the {@link IServerLabelProvider} and other services.
 *
 */
public abstract class WebUISerializationContext implements ISerializationContext<WebUISerializer>, IServiceProvider {

    private final WebUISerializer fSerializer;
    private final PerfMeter fPerf;
    /**
     * Both stay at these defaults (false, null) until the setters are called.
     */
    private boolean fHasConfigLinkBindings = false;
    private String fConfigurationUri = null;

    /*!
     * Creates a serialization context for the WebUISerializer being used to convert
     * {@link AbstractWebUISerializable} instances to DTOs.
     */
    public WebUISerializationContext(WebUISerializer serializer, PerfMeter perf) {
        fSerializer = serializer;
        fPerf = perf;
    }

    /*!
     * Creates a serialization context for the WebUISerializer being used to convert
     * {@link AbstractWebUISerializable} instances to DTOs.
     */
    public WebUISerializationContext(WebUISerializer serializer) {
        // Without a PerfMeter, getPerfMeter() returns null, so callers must check before using it.
        this(serializer, null);
    }

    /*!
     * @return the item store used for this context
     */
    public abstract IPlanningItemStore getItemStore();

    /*!
     * @return the serializer of this context
     */
    @Override
    public WebUISerializer getSerializer() {
        return fSerializer;
    }

    /*!
     * @return the PerfMeter used for this context, may be {@code null}
     */
    public PerfMeter getPerfMeter() {
        return fPerf;
    }

    /*!
     * Shortcut for {@code getOption(dtoClass, optionKey, null)}.
     */
    @Override
    public Object getOption(Class<?> dtoClass, Object optionKey) {
        // A null default means a missing option is returned as null.
        return getOption(dtoClass, optionKey, null);
    }

    /*!
     * Shortcut to invoke {@link IPlanningItemStore#fetchCompleteItem(com.ibm.team.repository.common.IItemHandle, IProgressMonitor)}
     * using a null progress monitor for the current item store.
     *
     * @throws TeamRepositoryException in case of a connection error
     */
    public IItem fetchItem(IItemHandle itemHandle) throws TeamRepositoryException {
        // Always loads the complete item; use the properties overload to load a subset.
        return getItemStore().fetchCompleteItem(itemHandle, null);
    }

    /*!
     * Shortcut to invoke {@link IPlanningItemStore#fetchItem(com.ibm.team.repository.common.IItemHandle, String[], IProgressMonitor)}
     * using a null progress monitor for the current item store.
     *
     * @throws TeamRepositoryException in case of a connection error
     */
    public IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {
        return getItemStore().fetchItem(itemHandle, properties, null);
    }

    /*!
     * Shortcut to invoke {@link IPlanningItemStore#fetchItems(List, String[], IProgressMonitor)}
     * using a null progress monitor for the current item store. pass {@code null} or an empty array for properties
     * to use {@link IRepositoryItemService#COMPLETE}. Large lists are fetched in batches of 2048 handles.
     *
     * @throws TeamRepositoryException in case of a connection error
     */
    @SuppressWarnings("unchecked")
    public <T extends IItem> List<T> fetchItems(List<? extends IItemHandle> itemHandles, String[] properties) throws TeamRepositoryException {
        // Lists of 2048 or more handles are fetched in batches of at most 2048. For example, 5000
        // handles give three fetches: 0–2048, 2048–4096 and 4096–5000. Exactly 2048 handles still
        // take this path, as a single batch.
        if (itemHandles.size() >= 2048) {
            List<IItem> result = new ArrayList<IItem>();
            int from = 0;
            int to = 0;
            do {
                // The end index advances by 2048, capped at the list size. The loop stops once a
                // batch reaches the end.
                to = Math.min(to + 2048, itemHandles.size());
                // Batch results are appended in batch order, so the combined list follows the
                // order of the input slices.
                result.addAll(fetchItems1(itemHandles.subList(from, to), properties));
                from = to;
            } while (to < itemHandles.size());
            // The cast is unchecked. Callers get whatever item types the store returned, typed as
            // T.
            return (List<T>) result;
        } else {
            return fetchItems1(itemHandles, properties);
        }
    }

    private <T extends IItem> List<T> fetchItems1(List<? extends IItemHandle> itemHandles, String[] properties) throws TeamRepositoryException {
        // A null or empty properties array both mean a complete fetch, never a fetch of no
        // properties.
        final String[] _properties = properties == null || properties.length == 0 ? IRepositoryItemService.COMPLETE : properties;
        return getItemStore().fetchItems(itemHandles, _properties, null);
    }

    public IServerLabelProvider getServerLabelProvider() {
        // Each call looks up the foundation service again through getService().
        return getFoundationService().getServerLabelProvider();
    }

    public IFoundationServerService getFoundationService() {
        return getService(IFoundationServerService.class);
    }

    public IWorkItemServer getWorkItemService() {
        return getService(IWorkItemServer.class);
    }

    public IAuditableServer getAuditableService() {
        return getService(IAuditableServer.class);
    }

    public boolean getHasConfigLinkBindings() {
        return fHasConfigLinkBindings;
    }

    public void setHasConfigLinkBindings(Boolean hasBindings) {
        // The argument is unboxed, so it must not be null.
        fHasConfigLinkBindings = hasBindings;
    }

    /**
     * Returns the value given to setConfigurationUri(); null until that is called.
     */
    public String getConfigurationManagementUri() {
        return fConfigurationUri;
    }

    public void setConfigurationUri(String configurationUri) {
        fConfigurationUri = configurationUri;
    }

    /*!
     * Returns a {@link AbstractPlanResolveHelper} which may be used to resolve objects
     * within the scope of the given plan.
     *
     * @throws TeamRepositoryException
     * @see #getWorkItemResolver()
     */
    public abstract AbstractPlanResolveHelper getPlanResolver(IIterationPlanRecordHandle planRecordHandle) throws TeamRepositoryException;

    /*!
     * Returns a {@link AbstractPlanResolveHelper} which may be used to resolve objects
     * within the scope of the given plan.
     *
     * @throws TeamRepositoryException
     * @see #getWorkItemResolver()
     */
    public abstract AbstractPlanResolveHelper getPlanResolver(IIterationPlanRecordHandle planRecordHandle, int defaultContributionFlags) throws TeamRepositoryException;

    /*!
     * Returns an {@link WorkItemResolver} which can be used to resolve issues.
     */
    public abstract WorkItemResolver getWorkItemResolver();

    /*!
     * Returns an {@link ProcessItemResolver} which can be used to resolve process items.
     */
    public abstract ProcessItemResolver getProcessItemResolver();

    public abstract String getRepositoryUrl();

    @Override
    public abstract <T> T getService(Class<T> serviceClass);
}
